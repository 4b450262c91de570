/*
 * Checks that the person tab shows the user the app logged in and that each entry starts its
 * screen, and that favourites without a user start the login. Both tests start the home and wait
 * for UserUtil to report a login before opening the tab. logOut clears the user and the session
 * around every test, so no test sees another's login.
 */
package com.ixdetro.picasso.view.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.OtherLocalSetActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.user.TakePicSelectDialog;
import com.ixdetro.picasso.view.user.UserFavHomeActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.user.UserUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavUserFragmentTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Runs both before and after each test, so a user set by one test never carries into the next.
     */
    @Before
    @After
    public void logOut() {
        UserUtil.getInstance().setUser(null);
        UserUtil.setSession(null);
    }

    /** The person tab shows the logged-in user, and each entry opens its screen. */
    @Test
    public void showsTheUserAndOpensEachEntry() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        // The start logs a user in asynchronously, so the tab is opened only after the login is
        // reported.
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        UserBean user = UserUtil.getInstance().getUser();
        // The name text only has to contain the user's name, not equal it.
        assertTrue(((TextView) home.findViewById(R.id.user_info_name_tv)).getText().toString().contains(user.name));
        // The level line is the user_level_score format filled with the level and then the score.
        assertEquals(home.getString(R.string.user_level_score, user.level, user.score),
                ((TextView) home.findViewById(R.id.user_info_level_tv)).getText().toString());

        // entries and screens are paired by index, so both arrays must keep the same length and
        // order; each click records one intent, which nextStarted returns.
        int[] entries = {R.id.user_fav_layout, R.id.user_info_upload_tv, R.id.user_info_avatar_iv,
                R.id.user_local_layout, R.id.user_wp_set_layout, R.id.user_other_set_layout};
        Class<?>[] screens = {UserFavHomeActivity.class, UserUploadActivity.class, TakePicSelectDialog.class,
                LocalActivity.class, LocalSetActivity.class, OtherLocalSetActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), AppRun.nextStarted().getComponent().getClassName());
        }
        home.findViewById(R.id.user_feedback_layout).performClick();
        // The feedback entry passes the user's id to FeedbackAPI under the key "uid".
        assertEquals(user.id, FeedbackAPI.appExtInfo.getString("uid"));
    }

    /** Without a user the favourites entry asks for a login instead. */
    @Test
    public void favouritesWithoutAUserOpenTheLogin() {
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        // The user is cleared only after the tab is built as logged in, so the login check happens
        // when the entry is tapped.
        UserUtil.getInstance().setUser(null);
        home.findViewById(R.id.user_fav_layout).performClick();
        assertEquals(UserLoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
