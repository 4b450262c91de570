package com.ixdetro.picasso.view.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The bottom tabs: a tap shows its tab, a tap on the shown tab reloads it, back goes to the
 * home tab and then asks whether to quit; a start shows the tab that the remote config names.
 */
@RunWith(RobolectricTestRunner.class)
public class NavBottomBarTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void tabsSwitchReloadAndBackLeadsHomeThenToQuit() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        HomeContentPage<?> feed = (HomeContentPage<?>) NavFragmentManager.getHomeFragment().getCurrentPage();
        AppRun.waitFor(() -> feed.getItemListAdapter().getCount() > 0, 20);

        // a tap on the shown tab reloads its page
        home.findViewById(R.id.nav_home_ll).performClick();
        assertEquals(0, feed.getItemListAdapter().getCount());
        AppRun.waitFor(() -> feed.getItemListAdapter().getCount() > 0, 20);

        home.findViewById(R.id.nav_portrait_ll).performClick();
        assertTrue(NavFragmentManager.getWpFragment().isVisible());
        home.findViewById(R.id.nav_persion_ll).performClick();
        assertTrue(NavFragmentManager.getUserFragment().isVisible());
        assertFalse(NavFragmentManager.getWpFragment().isVisible());
        assertTrue(home.findViewById(R.id.nav_persion_ll).isSelected());

        back(home);
        assertTrue(NavFragmentManager.getHomeFragment().isVisible());
        assertEquals(NavBottomBar.NavType.HOME, home.getBottomBar().currentSelected());
        // on the home tab back first returns to its first page
        NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(2);
        back(home);
        assertEquals(0, NavFragmentManager.getHomeFragment().getViewPager().getCurrentItem());
        back(home);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(home.getString(R.string.quit_app_confirm),
                ((TextView) quit.findViewById(R.id.dialog_message)).getText().toString());
        quit.findViewById(R.id.dialog_positive).performClick();
        AppRun.settle(100);
        assertTrue(home.isFinishing());

        // the remote config names the tab a start shows
        Map<String, String> config = ConfigMapLoaderTest.loaded().getResponseMap();
        config.put("define_default_nav_index_all", "portrait");
        try {
            home = AppRun.startAndAgree();
            assertTrue(NavFragmentManager.getWpFragment().isVisible());
            assertEquals(NavBottomBar.NavType.PORTRAIT, home.getBottomBar().currentSelected());
        } finally {
            config.put("define_default_nav_index_all", "home");
        }
    }

    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
    }
}
