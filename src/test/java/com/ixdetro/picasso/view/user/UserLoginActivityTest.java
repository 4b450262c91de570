/*
 * Checks login from the person tab's name view through the third-party login screen. The first
 * test logs in with two auth names in turn. Each login uses a fresh screen built from the same
 * intent and checks the saved user, the server's record and the name shown on the still-open home
 * screen. The second test covers the button whose SDK finds nothing installed on the test device.
 * UserUtil's user and session are cleared before and after each test.
 */
package com.ixdetro.picasso.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;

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
public class UserLoginActivityTest {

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

    /** From the person tab's name, QQ and then Weibo log the account in on the server. */
    @Test
    public void qqAndWeiboLogInAndTheUserIsSaved() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        // The name view opens the login screen; its intent is kept and reused for each login
        // below.
        home.findViewById(R.id.user_info_name_tv).performClick();
        Intent open = AppRun.nextStarted();

        for (String auth : new String[] {"qq", "weibo"}) {
            // Each auth name gets a new screen, because the previous screen has already finished.
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, open).setup().get();
            login.findViewById(auth.equals("qq") ? R.id.user_login_qq : R.id.user_login_weibo).performClick();
            AppRun.waitFor(login::isFinishing, 10);
            // A successful login must finish the screen with exactly this result code.
            assertEquals(1006, shadowOf(login).getResultCode());

            UserBean user = UserUtil.getInstance().getUser();
            assertEquals(auth, user.open);
            // The server's record must carry the same auth name, which shows the login reached the
            // server and not only local state.
            assertEquals(auth, AppRun.call("GET", "/v1/user/" + user.id, null)
                    .getJSONObject("res").getJSONObject("user").getString("open"));
            // The home screen stays alive under the login screen and must show the new user's
            // name.
            assertEquals(user.name, ((TextView) home.findViewById(R.id.user_info_name_tv)).getText().toString());
        }
        // kept for the next run's login
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(UpdateUserTask.LOGIN_FILE).exists());
    }

    /** WeChat: the app asks the WeChat SDK, which finds no WeChat on this device. */
    @Test
    public void weixinAsksTheWeixinSdk() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_weixin).performClick();
        // The screen shows its own message when the required app is missing.
        assertEquals("本地无微信！", ShadowToast.getTextOfLatestToast());
        // Nothing is started on this branch, and the application shadow's queue of started
        // activities stays empty.
        assertEquals(null, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
