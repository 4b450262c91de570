package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;

/**
 * The wallpaper auto-change screen: shows WpAutoChangeConfigFragment, and what it opens, on the
 * back stack, and closes when the last of them is popped.
 */
public class FunChangeActivity extends GeneralActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FunChangeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            WpAutoChangeConfigFragment.launch(this);
        }
    }
}
