/*
 * Exercises LoginUtil's login paths against the server that AppRun.server() sets up once for the
 * class. One test sends a social login the server refuses and checks the toast, the signed-in user
 * and the activity. The other feeds a failed QQ answer straight to the auth listener. logOut runs
 * before and after every test, so each test starts and ends with no user and no session.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.androidesk.R;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {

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

    /** A login the server refuses shows its message; nobody is logged in and the screen stays. */
    @Test
    public void refusedLoginShowsTheServersMessage() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        RequestParams params = new RequestParams();
        params.put("auth", "qq");
        params.put("uid", "OPENID");
        LoginUtil.login(login, UrlUtil.getUserSocialLogin(), params, LoginUtil.LoginType.QQ);
        // The refusal arrives asynchronously, so the test polls until some toast exists, within
        // the limit of 10 given to AppRun.waitFor, before reading its text.
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("登录信息不完整", ShadowToast.getTextOfLatestToast());
        assertNull(UserUtil.getInstance().getUser());
        assertFalse(login.isFinishing());
    }

    /** A QQ answer other than ret 0 is a failed login that never reaches the server. */
    @Test
    public void failedQQAnswerLogsNobodyIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginUtil.getUserQQAuthListener(login).onComplete(new JSONObject().put("ret", 100030));
        // The failure toast is posted rather than shown at once, so the test settles for 300
        // before reading it.
        AppRun.settle(300);
        assertEquals(login.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(UserUtil.getInstance().getUser());
    }
}
