/*
 * Everything is set up once in onCreate: the version line is the about_version string filled with
 * the running app's version name, and the back area just finishes the activity.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.util.CtxUtil;
import com.androidesk.R;

/**
 * The about screen of the settings: the app's icon, name and version.
 */
public class AboutActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        ((TextView) findViewById(R.id.about_version_tv)).setText(
                getString(R.string.about_version, CtxUtil.getVersionName(this)));
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the whole back action; no result is set for the caller.
                finish();
            }
        });
    }
}
