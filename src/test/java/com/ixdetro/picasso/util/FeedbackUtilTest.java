/*
 * Checks the person tab's feedback entry. After startup and login, clicking it must raise
 * FeedbackAPI.openCount by one and leave ext info holding the uid, the channel and a resolution
 * string. The database is closed after each test.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.CtxUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUtilTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** The person tab's feedback entry opens the feedback page with the device and the user attached. */
    @Test
    public void theFeedbackEntryOpensTheFeedbackPageWithTheDetails() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        // The uid is compared below, so the login must finish before the click.
        AppRun.waitFor(UserUtil::isLogin, 20);
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        int opened = FeedbackAPI.openCount;

        home.findViewById(R.id.user_feedback_layout).performClick();
        assertEquals(opened + 1, FeedbackAPI.openCount);
        JSONObject details = FeedbackAPI.appExtInfo;
        assertEquals(UserUtil.getInstance().getUid(), details.getString("uid"));
        assertEquals(CtxUtil.getUmengChannel(home), details.getString("Channel"));
        // The pattern wants two sizes with the second in brackets, such as 1080x1920(1080x1920);
        // the value itself serves as the failure message.
        assertTrue(details.getString("Reso"), details.getString("Reso").matches("\\d+x\\d+\\(\\d+x\\d+\\)"));
    }
}
