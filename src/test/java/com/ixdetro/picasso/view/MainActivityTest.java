package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.IxdetroApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start: the manifest's application sets itself up, the launcher shows the
 * splash and then opens the home screen with its bottom tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theLauncherOpensTheHomeScreen() {
        assertSame(RuntimeEnvironment.getApplication(), IxdetroApplication.getContext());
        HomeActivity home = AppRun.startFromLauncher();
        assertSame(home, HomeActivity.sInstance);
        // home, landscape, discover, video wallpaper and mine; the square stays hidden
        int[] shown = {R.id.nav_home_ll, R.id.nav_portrait_ll, R.id.nav_discover_ll, R.id.nav_four_ll, R.id.nav_persion_ll};
        for (int id : shown) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.nav_three_ll).getVisibility());
        // a first start asks for consent before anything loads
        assertNotNull(AppRun.privacyDialog(home));
    }
}
