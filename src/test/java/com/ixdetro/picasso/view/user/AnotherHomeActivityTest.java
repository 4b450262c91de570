/*
 * Drives the other-user home screen under Robolectric, against the test server that AppRun starts
 * once for the class. The single test opens a home screen by user id through the screen's own
 * launch helper. It then reads the loaded lists through the pager's pages: page finds a tab's
 * ListView, items unwraps the header adapter around it, and first waits for that adapter to fill
 * and returns the first item's id. cell searches a page depth-first for the first view with a
 * click listener. Login state lives in UserUtil's static user and session, which are cleared
 * around each test.
 */
package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnotherHomeActivityTest {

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

    /** A user's home shows the user, the albums the user made and the user's favourites; an unknown user fails. */
    @Test
    public void showsTheUserTheAlbumsAndTheFavourites() {
        // u1 must be a user the server knows, with this name and at least one album; the album
        // list is tab 0.
        AnotherHomeActivity maker = open("u1");
        AppRun.waitFor(() -> "小画家".contentEquals(((TextView) maker.findViewById(R.id.another_name_tv)).getText()), 10);
        assertEquals("al1", first(maker, 0));
        // A page can hold items before its cells exist as views, so this waits separately for a
        // clickable cell.
        AppRun.waitFor(() -> cell(page(maker, 0)) != null, 10);
        cell(page(maker, 0)).performClick();
        Intent album = AppRun.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("al1", ((AlbumBean) album.getParcelableExtra("Album")).id);

        // a device's user favours a wallpaper, a portrait and an album
        new UpdateUserTask(RuntimeEnvironment.getApplication(), UpdateUserTask.MODE_LOGIN, null).execute();
        // The favourite calls below pass this login's session, so they have to wait until login
        // has finished.
        AppRun.waitFor(UserUtil::isLogin, 10);
        // Index 0 stays null so that each index matches the tab it is checked on: tabs 1 to 3 hold
        // wallpaper, portrait and album favourites.
        String[] favs = {null, "w2", "p2", "al2"};
        String[] modules = {null, "wallpaper", "portrait", "album"};
        String fan = UserUtil.getInstance().getUid();
        for (int i = 1; i < favs.length; i++) {
            AppRun.call("POST", "/v1/user/" + fan + "/favor/" + modules[i] + "/" + favs[i], UserUtil.getSession());
        }
        // The home screen is opened only after the favourites are posted, so its first load
        // already sees them.
        AnotherHomeActivity home = open(fan);
        // The nav bar's first child holds one view per tab; the loop taps the child whose index
        // matches the favourites array.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.nav_bar)).getChildAt(0);
        for (int i = 1; i < favs.length; i++) {
            tabs.getChildAt(i).performClick();
            assertEquals(favs[i], first(home, i));
        }

        // a user the server doesn't know: the failure toast
        open("u-unknown");
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.op_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the intent with the screen's public launch method, then creates the activity from the
     * intent that was actually started, so the test gets the same extras a real caller would pass.
     */
    private static AnotherHomeActivity open(String uid) {
        Context app = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.id = uid;
        AnotherHomeActivity.launch(app, user);
        return Robolectric.buildActivity(AnotherHomeActivity.class, AppRun.nextStarted()).setup().get();
    }

    /**
     * Expects the pager's adapter to be a NavPagerAdapter whose page for each tab is a ListView.
     */
    private static ListView page(AnotherHomeActivity home, int tab) {
        return (ListView) ((NavPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getPage(tab);
    }

    /** The id of the first item the tab lists, once it loaded. */
    private static String first(AnotherHomeActivity home, int tab) {
        ListView page = page(home, tab);
        AppRun.waitFor(() -> items(page).getCount() > 0, 10);
        return ((ItemBean) items(page).getItem(0)).id;
    }

    /**
     * The lists carry header views, so getAdapter returns a HeaderViewListAdapter; the items live
     * in the adapter it wraps.
     */
    private static ListAdapter items(ListView page) {
        return ((HeaderViewListAdapter) page.getAdapter()).getWrappedAdapter();
    }

    /** The first cell of the list a tap opens. */
    private static View cell(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = cell(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
