package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.view.MainFragment;
import com.ixdetro.picasso.view.nav.NavCPFragment;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment;

/**
 * The home screen's bottom-tab fragments, each made on first use and kept until the home screen
 * is destroyed (destoryFragment).
 */
public class NavFragmentManager {

    private static MainFragment sHomeFragment;
    private static MainFragment sWpFragment;
    private static MainFragment sVideoWpFragment;
    private static NavDiscoverWebFragment sDiscoverFragment;
    private static NavCPFragment sSquareFragment;
    private static NavUserFragment sUserFragment;

    /**
     * The home tab: hot wallpapers and the wallpaper pages.
     */
    public static MainFragment getHomeFragment() {
        if (sHomeFragment == null) {
            sHomeFragment = MainFragment.instanceFragment(MainFragment.KIND_HOME);
        }
        return sHomeFragment;
    }

    /**
     * The portrait wallpaper tab.
     */
    public static MainFragment getWpFragment() {
        if (sWpFragment == null) {
            sWpFragment = MainFragment.instanceFragment(MainFragment.KIND_PORTRAIT);
        }
        return sWpFragment;
    }

    public static MainFragment getVideoWpFragment() {
        if (sVideoWpFragment == null) {
            sVideoWpFragment = MainFragment.instanceFragment(MainFragment.KIND_VIDEO_WP);
        }
        return sVideoWpFragment;
    }

    /**
     * The discover web tab, or null while it was never opened.
     */
    public static NavDiscoverWebFragment getDiscoverFragment() {
        return sDiscoverFragment;
    }

    /**
     * The discover web tab, made with url the first time.
     */
    public static NavDiscoverWebFragment getDiscoverFragment(String url) {
        if (sDiscoverFragment == null) {
            sDiscoverFragment = NavDiscoverWebFragment.instanceFragment(url);
        }
        return sDiscoverFragment;
    }

    /**
     * The square tab: the users' uploads (a web page) with the upload button, made with url the
     * first time.
     */
    public static NavCPFragment getSquareFragment(String url) {
        if (sSquareFragment == null) {
            sSquareFragment = NavCPFragment.instanceFragment(url);
        }
        return sSquareFragment;
    }

    /**
     * The person tab.
     */
    public static NavUserFragment getUserFragment() {
        if (sUserFragment == null) {
            sUserFragment = new NavUserFragment();
        }
        return sUserFragment;
    }

    /**
     * Drops every tab; the next home screen makes new ones.
     */
    public static void destoryFragment() {
        sHomeFragment = null;
        sWpFragment = null;
        sVideoWpFragment = null;
        sDiscoverFragment = null;
        sSquareFragment = null;
        sUserFragment = null;
    }
}
