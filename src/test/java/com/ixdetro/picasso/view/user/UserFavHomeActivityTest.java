/*
 * Checks the favourites screen that opens from the person tab. One favourite of each of six kinds
 * is posted to the test server, and then each tab must list its own favourite. Tabs are tapped
 * from the last to the first, and each page is read through the pager adapter and its
 * header-wrapped list adapter. The wallpaper tab then removes its item through a long press and
 * the confirm dialog, and the removal is checked both in the list and on the server. longClickable
 * finds the first long-clickable row inside a list.
 */
package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFavHomeActivityTest {

    /**
     * Each pair holds a server module and an item id, in the screen's tab order: pair i is checked
     * on the tab at position i.
     */
    private static final String[][] FAVS = {{"wallpaper", "w1"}, {"portrait", "p1"}, {"livewallpaper", "l1"},
            {"ringtone", "r1"}, {"album", "al1"}, {"screenlocker", "s1"}};

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    @After
    public void logOut() {
        UserUtil.getInstance().setUser(null);
        UserUtil.setSession(null);
    }

    /** The six tabs list the user's favourites of each kind; a long press removes one. */
    @Test
    public void listsEachKindOfFavouriteAndRemovesOne() {
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        String favUrl = "/v1/user/" + UserUtil.getInstance().getUid() + "/favor/";
        for (String[] fav : FAVS) {
            // The favourites are posted before the screen opens, so its first load already sees
            // them.
            AppRun.call("POST", favUrl + fav[0] + "/" + fav[1], UserUtil.getSession());
        }
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_fav_layout).performClick();
        UserFavHomeActivity activity = Robolectric.buildActivity(UserFavHomeActivity.class, AppRun.nextStarted()).setup().get();
        NavPagerAdapter pages = (NavPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.nav_bar)).getChildAt(0);
        // Walking from the last tab to the first tab loads every page and ends on tab 0, which the
        // removal below uses.
        for (int i = FAVS.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            ListView page = (ListView) pages.getPage(i);
            AppRun.waitFor(() -> items(page).getCount() > 0, 10);
            assertEquals(FAVS[i][1], ((ItemBean) items(page).getItem(0)).id);
        }

        // the first tab is the user's own: a long press on the wallpaper and OK remove it
        ListView wallpapers = (ListView) pages.getPage(0);
        AppRun.waitFor(() -> longClickable(wallpapers) != null, 10);
        longClickable(wallpapers).performLongClick();
        // The latest dialog is the confirmation that the long press opened; its positive button
        // removes the favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.waitFor(() -> items(wallpapers).getCount() == 0, 10);
        // An empty wallpaper array on the server shows that the removal went beyond the local
        // list.
        assertEquals(0, AppRun.call("GET", favUrl + "wallpaper", null).optJSONObject("res")
                .optJSONArray("wallpaper").length());
    }

    private static ListAdapter items(ListView page) {
        return ((HeaderViewListAdapter) page.getAdapter()).getWrappedAdapter();
    }

    private static View longClickable(View v) {
        // The ListView itself can report being long-clickable, so it is skipped and the search
        // goes on into its rows.
        if (v.isLongClickable() && !(v instanceof ListView)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
