package com.ixdetro.picasso.util.nav;

import androidx.fragment.app.FragmentTransaction;

import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.androidesk.R;

/**
 * Switches the home screen's bottom-tab fragments: each is added once and then only hidden and
 * shown, so a tab keeps its pages and position.
 */
public class NavUtil {

    /**
     * Hides from (null for none) and shows to, adding it under its class name the first time.
     */
    public static void launch(HomeActivity activity, NavBaseFragment from, NavBaseFragment to) {
        if (to == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (from != null) {
            ft.hide(from);
            from.setUserVisibleHint(false);
        }
        if (to.isAdded()) {
            ft.show(to);
        } else {
            ft.add(R.id.nav_content_fl, to, to.getClass().getSimpleName());
        }
        to.setUserVisibleHint(true);
        // At once, so a quick next tap already finds it added.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * The shown tab was tapped again: it reloads.
     */
    public static void reload(NavBaseFragment fragment) {
        if (fragment != null) {
            fragment.refreshData();
        }
    }
}
