package com.ixdetro.picasso.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixdetro.picasso.view.splash.SplashFragment;

/**
 * The launcher: shows the splash, then opens HomeActivity with the link and extras it was started
 * with and closes.
 */
public class MainActivity extends BaseActivity implements SplashFragment.SplashFinishListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A splash restored with the activity gets its listener in onAttachFragment.
        if (savedInstanceState == null) {
            SplashFragment.launch(this);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SplashFragment) {
            ((SplashFragment) fragment).setSplashFinishListner(this);
        }
    }

    /**
     * The splash may end more than once (ad and close); only the first opens the home.
     */
    @Override
    public void onFinish() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
