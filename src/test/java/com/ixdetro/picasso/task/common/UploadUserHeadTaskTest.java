/*
 * Runs UploadUserHeadTask with no logged-in user and no session, and checks the failure it reports
 * through its listener. The user and the session are cleared both before and after each test, so
 * no earlier login leaks in.
 */
package com.ixdetro.picasso.task.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadUserHeadTaskTest {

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

    /** Without a session the server refuses the avatar: the listener hears its code and message. */
    @Test
    public void uploadWithoutSessionFailsWithTheServersAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = new File(app.getFilesDir(), "head.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // A one-element array lets the anonymous listener set a value that the waiting lambda can
        // read; it stays null until a callback arrives.
        final String[] failure = new String[1];
        UploadUserHeadTask task = new UploadUserHeadTask(app, null, image.getPath(), "u1");
        task.setUploadListener(new UploadUserHeadTask.UploadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A success also ends the wait, and then fails the equality check with a clear
                // value.
                failure[0] = "succeeded";
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                failure[0] = errorNo + " " + strMsg;
            }
        });
        task.execute();
        AppRun.waitFor(() -> failure[0] != null, 10);
        // The error number 4 and the server's message are joined by a space, as onFailure builds
        // them.
        assertEquals("4 请先登录", failure[0]);
        assertNull(UserUtil.getInstance().getUser());
    }
}
