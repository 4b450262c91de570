package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserTaskTest {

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

    /** The home's resume logs the device in; the session the server sent names that user. */
    @Test
    public void resumeLogsTheDeviceInWithASession() throws Exception {
        AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 10);
        String uid = UserUtil.getInstance().getUid();
        assertEquals(uid, UserUtil.getLoginUid(RuntimeEnvironment.getApplication(), null));
        // the server knows the user by the session alone (no device id sent)
        assertEquals(uid, AppRun.call("POST", "/v1/user/login", UserUtil.getSession())
                .getJSONObject("res").getJSONObject("user").getString("id"));
    }

    /** A social login written to the login file is what the next run's login sends again. */
    @Test
    public void loginSendsTheSavedSocialLoginAgain() {
        Context app = RuntimeEnvironment.getApplication();
        RequestParams qq = new RequestParams();
        qq.put("auth", "qq");
        qq.put("uid", "OPENID-QQ");
        qq.put("token", "TOKEN");
        new UpdateUserTask(app, UpdateUserTask.MODE_WRITE, UrlUtil.getUserSocialLogin()).execute(qq);
        AppRun.waitFor(() -> FileUtil.unSerializableFromFile(app, UpdateUserTask.LOGIN_FILE) != null, 10);

        new UpdateUserTask(app, UpdateUserTask.MODE_LOGIN, null).execute();
        AppRun.waitFor(UserUtil::isLogin, 10);
        assertEquals("qq", UserUtil.getInstance().getUser().open);
        assertNotNull(UserUtil.getSession());
    }
}
