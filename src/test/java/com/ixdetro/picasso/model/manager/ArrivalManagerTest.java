/*
 * Tests the rewards a logged-in user earns by starting the app and logging in as a new user would.
 * Each reward is checked in three places: the toast, the app's cached user, and the user the
 * server returns through AppRun.call.
 */
package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrivalManagerTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Runs before and after each test, so each one starts logged out and leaves no user or session
     * behind for the next.
     */
    @Before
    @After
    public void logOut() {
        UserUtil.getInstance().setUser(null);
        UserUtil.setSession(null);
    }

    /** The person tab's check-in earns the day's points once; a second tap asks nothing. */
    @Test
    public void checkInEarnsPointsOnceADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppRun.startAndAgree();
        // The check-in needs a logged-in user, so the test first waits up to 10 seconds for the
        // device login the start triggers.
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        TextView arrival = home.findViewById(R.id.user_info_arrival_tv);
        arrival.performClick();
        // The label turning into arrival_today_text marks the server's answer as handled; the
        // settle then lets the toast post.
        AppRun.waitFor(() -> app.getString(R.string.arrival_today_text).contentEquals(arrival.getText()), 10);
        AppRun.settle(100);
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
        assertEquals(5, UserUtil.getInstance().getUser().score);
        String user = "/v1/user/" + UserUtil.getInstance().getUid();
        // Asking the server directly shows the points were stored there, not only in the cached
        // user.
        assertEquals(5, AppRun.call("GET", user, null).getJSONObject("res").getJSONObject("user").getInt("score"));

        arrival.performClick();
        AppRun.settle(300);
        // The second tap must show the already-checked-in toast and leave the server's score at 5.
        assertEquals(app.getString(R.string.arrivaled_today), ShadowToast.getTextOfLatestToast());
        assertEquals(5, AppRun.call("GET", user, null).getJSONObject("res").getJSONObject("user").getInt("score"));
    }

    /** An ad click earns the user the ad medal, the first time only. */
    @Test
    public void firstAdClickEarnsTheAdMedal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logs in with no UI started, which is all the ad action needs.
        new com.ixdetro.picasso.task.common.UpdateUserTask(app, "login", null).execute();
        AppRun.waitFor(UserUtil::isLogin, 10);
        UserActionManager.sendClickAdAction(app);
        AppRun.waitFor(() -> !UserUtil.getInstance().getUser().medals.isEmpty(), 10);
        AppRun.settle(100);
        assertEquals(app.getString(R.string.medal_gain) + "广告之友", ShadowToast.getTextOfLatestToast());
        assertEquals("m2", AppRun.call("GET", "/v1/user/" + UserUtil.getInstance().getUid(), null)
                .getJSONObject("res").getJSONObject("user").getJSONArray("medal").getJSONObject(0).getString("id"));

        UserActionManager.sendClickAdAction(app);
        AppRun.settle(500);
        // A second ad click must not add another medal.
        assertEquals(1, UserUtil.getInstance().getUser().medals.size());
    }
}
