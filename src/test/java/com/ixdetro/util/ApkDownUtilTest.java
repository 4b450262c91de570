/*
 * Exercises ApkDownUtil's apk downloads through a web page's two entry points against the test
 * server. Each test starts the app and opens the discover page in WebActivity. It then starts a
 * download either through the WebViewClient's URL handling or by calling the JavaScript
 * interface's downloadApks. The shadow NotificationManager, the latest toast,
 * ApkDownUtil.mDownloadingApps and the next started activity are then checked. A local waitFor
 * advances the main looper's clock so that timed work comes due, and the database is closed after
 * every test.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.picasso.view.common.web.WebViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApkDownUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The notification manager is read through its shadow to count and inspect the notifications
     * that the downloads post.
     */
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void downloadService() {
        // The download service is prepared before every test, since each test starts a download.
        AppRun.downloadService();
    }

    @After
    public void closeDb() {
        // DbHelper's database is closed after every test, so each test begins without it open.
        DbHelper.closeDb();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's clock by 100 ms, so delayed messages come due, and
        // sleeps 20 ms of real time so background work can progress; after 300 rounds the
        // assertion fails with timed out.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * An app from a web page's .apk link with its #t20 command: a notification shows the download,
     * then the installer opens on the apk.
     */
    @Test
    public void anAppDownloadsUnderANotificationAndTheInstallerOpens() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        WebActivity.launch(home, UrlUtil.getDiscoverUrl());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        WebView page = web.findViewById(R.id.web_view);

        // A true result means the WebView does not load the .apk link itself; the text after #t20:
        // holds the title checked below and the package name used for the apk path.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                Const.URL.HOST + "/files/app/ad3.apk#t20:桌面助手,com.example.desk"));
        // The notification is posted through the main looper, so the looper is idled once before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("桌面助手", shown.extras.getString(Notification.EXTRA_TITLE));
        // its cancel button is the interrupt that this download's DownloadingBoardcast hears
        Intent cancel = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(DownloadingBoardcast.ACTION_INTERRUPT, cancel.getAction());
        // mDownloadingApps maps the app's title to its notification id, and the cancel action must
        // carry that same id.
        assertEquals((int) ApkDownUtil.mDownloadingApps.get("桌面助手"),
                cancel.getIntExtra(DownloadingBoardcast.EXTRA_NOTIFY_ID, -1));

        // The installer starts only when the download has finished, so the test waits for a
        // started activity before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved at AD_APK_PATH formatted with the package name, and it must hold data;
        // the download notification must be gone by the time the installer opens.
        File apk = new File(String.format(Const.Dir.AD_APK_PATH, "com.example.desk"));
        assertTrue(apk.length() > 0);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** A download the server refuses ends with a toast and without its notification; nothing installs. */
    @Test
    public void aFailedDownloadEndsWithAToastAndNoNotification() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        WebActivity.launch(home, UrlUtil.getDiscoverUrl());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        // The JavaScript interface is taken from the shadow WebView under
        // WebViewUtil.JS_INTERFACE_NAME and called directly, without any page script.
        WebClient js = (WebClient) shadowOf((WebView) web.findViewById(R.id.web_view))
                .getJavascriptInterface(WebViewUtil.JS_INTERFACE_NAME);

        js.downloadApks(Const.URL.HOST + "/files/app/gone.apk", "下架应用", "com.example.gone");
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted before the server's refusal is known, so exactly one is
        // expected first.
        assertEquals(1, shadowOf(notifications).size());
        waitFor(() -> shadowOf(notifications).size() == 0);
        assertEquals(app.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
        // A failed download must also leave no entry for its title in mDownloadingApps and start
        // no installer.
        assertNull(ApkDownUtil.mDownloadingApps.get("下架应用"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
