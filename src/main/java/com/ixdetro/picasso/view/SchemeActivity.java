package com.ixdetro.picasso.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixdetro.picasso.model.manager.TransferManager;

/**
 * Opens androidesk:// links from other apps, shortcuts, web pages and push messages: the running
 * home screen gets the link (onNewIntent), otherwise the app starts with it; then it closes.
 * Links of other schemes are dropped.
 */
public class SchemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null && TransferManager.SCHEMEM.equalsIgnoreCase(data.getScheme())) {
            Intent intent = new Intent(this, HomeActivity.hasInstance ? HomeActivity.class : MainActivity.class);
            intent.setData(data);
            startActivity(intent);
        }
        finish();
    }
}
