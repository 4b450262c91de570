/*
 * Walks the other settings screen, opened from the mine tab: the push switch, clearing the cache,
 * the about entry and the user protocol page. Push messages are fed straight into
 * PushAgent.receive, and their effect is checked on the shadow NotificationManager. The protocol
 * URL that WebActivity loads is then requested over HTTP to see that it answers with 200.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class OtherLocalSetActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void pushSwitchClearCacheAboutAndProtocol() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_other_set_layout).performClick();
        OtherLocalSetActivity set = Robolectric.buildActivity(OtherLocalSetActivity.class, AppRun.nextStarted()).setup().get();
        // Push off: a message shows nothing; on again: it shows.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UMessage msg = new UMessage();
        // The custom payload is a JSON object with a title and a content.
        msg.custom = "{\"title\":\"news\",\"content\":\"new wallpapers\"}";
        // The first tap turns push off, so after settling no notification 0 exists.
        set.findViewById(R.id.notify_layout).performClick();
        PushAgent.getInstance(app).receive(msg);
        AppRun.settle(100);
        assertNull(shadowOf(nm).getNotification(0));
        // A second tap turns push back on, and the same message then posts notification 0 within
        // 5.
        set.findViewById(R.id.notify_layout).performClick();
        PushAgent.getInstance(app).receive(msg);
        AppRun.waitFor(() -> shadowOf(nm).getNotification(0) != null, 5);
        // Clear cache empties the cache folder and says so.
        File cached = new File(Const.Dir.CACHE, "img/a.jpg");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        set.findViewById(R.id.clean_layout).performClick();
        // Passes only once the file is gone and the latest toast shows the clear_cache_succ text.
        AppRun.waitFor(() -> !cached.exists()
                && app.getString(R.string.clear_cache_succ).equals(ShadowToast.getTextOfLatestToast()), 10);
        // About, and the user protocol page from the content server.
        set.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        set.findViewById(R.id.user_protocol_layout).performClick();
        Intent intent = AppRun.nextStarted();
        // Builds the web screen from the captured intent, reads the URL its WebView last loaded,
        // and requests that URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
