/*
 * Checks that analytics events reach the server by reading AppRun's event counts before acting and
 * waiting for them to rise afterwards. One test taps the person tab and opens the local-settings
 * screen. The other enables the 4x1 widget, stores an unsent heart message for the 4x4 widget, and
 * calls sendWidgetHeart on the home screen.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.OtherLocalSetActivity;
import com.ixdetro.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisUtilTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void aTapsEventAndAScreensPageVisitReachTheServer() {
        // Counts may already be above zero, so they are read first and the test only needs each
        // one to grow.
        int taps = AppRun.events("nav_op", "bottom_nav_person");
        int pages = AppRun.events("OtherLocalSetActivity", "OtherLocalSetActivity");
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_other_set_layout).performClick();
        Robolectric.buildActivity(OtherLocalSetActivity.class, AppRun.nextStarted()).setup();
        AppRun.waitFor(() -> AppRun.events("nav_op", "bottom_nav_person") > taps
                && AppRun.events("OtherLocalSetActivity", "OtherLocalSetActivity") > pages, 10);
    }

    @Test
    public void aWidgetsHeartGoesOnceADayAndAnUnsentOneIsResent() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.putBoolean(app, "widget4x1_enable_key", true);
        PrefUtil.putString(app, "nosend_heart_msg", "{\"type\":\"heart\",\"name\":\"Widget4x4\",\"args\":[]}");
        int widget4x1 = AppRun.events("Widget4x1");
        int widget4x4 = AppRun.events("Widget4x4");
        HomeActivity home = AppRun.startFromLauncher();
        home.sendWidgetHeart();
        AppRun.waitFor(() -> AppRun.events("Widget4x1") > widget4x1 && AppRun.events("Widget4x4") > widget4x4, 10);
        // The extra settle gives any second heart time to arrive, so exactly one more Widget4x1
        // event shows it went once.
        AppRun.settle(500);
        assertEquals(widget4x1 + 1, AppRun.events("Widget4x1"));
        // An emptied entry and a removed one both read as the empty default here; either way the
        // unsent message is gone.
        assertEquals("", PrefUtil.getString(app, "nosend_heart_msg", ""));
    }
}
