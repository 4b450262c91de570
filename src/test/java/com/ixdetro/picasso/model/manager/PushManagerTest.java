/*
 * Checks how a custom push message becomes a notification and where a tap on it leads. The push
 * helper empties the notification manager, hands the push agent a message carrying custom JSON,
 * waits briefly, and returns the first notification or null; the tests then read its title, text
 * and content intent. The first test follows a link tap from a cold start through the scheme
 * screen, the home launch and its privacy dialog to the detail screen. The second checks a message
 * with no link, then a user-only message before and after that user's id is stored.
 */
package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: a message from the push channel becomes a notification; its tap opens the link it
 * carries, or the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void aPushedLinkIsNotifiedAndItsTapOpensIt() throws Exception {
        AppRun.endHome(); // no screen open: the tap starts the app
        Notification n = push("{\"title\":\"今日精选\",\"content\":\"雪山晨光\",\"action\":\"androidesk://detail/wp/w1\"}");
        assertEquals("今日精选", shadowOf(n).getContentTitle());
        assertEquals("雪山晨光", shadowOf(n).getContentText());

        n.contentIntent.send();
        Intent tap = AppRun.nextStarted();
        // The tap's intent is resolved through the package manager, as the system would, so the
        // test learns which activity actually takes the link.
        String taker = app().getPackageManager().resolveActivity(tap, 0).activityInfo.name;
        assertEquals(SchemeActivity.class.getName(), taker);
        Robolectric.buildActivity(SchemeActivity.class, tap).setup();
        HomeActivity home = AppRun.startFromLauncher(AppRun.nextStarted());
        // The link is expected to reach the detail screen only once the privacy dialog is
        // confirmed and the app has settled, so the next started intent is the detail.
        AppRun.privacyDialog(home).getDialog().findViewById(R.id.bt_confirm).performClick();
        AppRun.settle(500);
        Intent detail = AppRun.nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("w1", ((ItemBean) detail.getParcelableArrayListExtra("Items").get(0)).id);
    }

    @Test
    public void whatAMessageOpens() {
        // no link: the app
        Intent plain = shadowOf(push("{\"title\":\"新壁纸\",\"content\":\"快来看看\"}").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        // a user's message only for that user, once logged in
        String mine = "{\"title\":\"新回复\",\"action\":\"androidesk://user/u2\"}";
        // While no login uid is stored, the message for user u2 gives no notification, so push
        // returns null.
        assertNull(push(mine));
        UserUtil.putLoginUid(app(), "u2");
        assertEquals("androidesk://user/u2", shadowOf(push(mine).contentIntent).getSavedIntent().getDataString());
    }

    /** Hands a custom message to the push channel; the notification shown for it, or null. */
    private static Notification push(String custom) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so that get(0) below is this message's notification and an empty list
        // means none was shown.
        nm.cancelAll();
        UMessage msg = new UMessage();
        msg.custom = custom;
        PushAgent.getInstance(app()).receive(msg);
        AppRun.settle(50);
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
