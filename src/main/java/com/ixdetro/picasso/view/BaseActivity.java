package com.ixdetro.picasso.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: shows full-screen fragments on a back stack and gives back presses
 * to the fragments shown first.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shows fragment over the whole screen and puts it on the back stack, so back (or
     * popBackStack) returns to what was shown before.
     */
    public void launchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * A shown BaseFragment that handles back ends it here; otherwise the back stack pops, or the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible()
                    && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
