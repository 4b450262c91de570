/*
 * Covers the splash screens: the launcher's splash with its ad before the home, and the home's
 * download of the ad network's splash images. A local socket server cuts an image download short
 * to show that a partial file is not kept. The kit's splash dialog fragment must appear when a
 * page comes back from the background and must close after its time, also across a recreate and a
 * restore from saved state. closeDb runs after every test.
 */
package com.ixdetro.picasso.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.androidesk.R;
import com.google.gson.Gson;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * DbHelper's database is closed after each test, so the next test does not inherit its
     * connection.
     */
    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** The launcher's splash shows the splash ad for its time, then opens the home. */
    @Test
    public void theLauncherShowsTheSplashAdThenOpensTheHome() throws Exception {
        ConfigMapLoaderTest.loaded();
        // The phone state and storage permissions are granted before MainActivity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The show count is taken before the splash, so the wait below only passes on a new show
        // event.
        int shows = AppRun.events("adkit_show", "1", "gdt");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashFragment splash = (SplashFragment) main.getSupportFragmentManager().findFragmentByTag("SplashFragment");
        ViewGroup ad = splash.getDialog().findViewById(R.id.fl_ad_container);
        // The first child of the ad container must be the native express ad view.
        assertTrue(ad.getChildAt(0) instanceof NativeExpressADView);
        AppRun.waitFor(() -> AppRun.events("adkit_show", "1", "gdt") > shows, 10);

        // After 4 s of looper time nothing has started; after 2 s more (6 s in all) the home has
        // started and MainActivity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(AppRun.nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = AppRun.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Once started, the home keeps the ad network's splash images for later starts. */
    @Test
    public void theHomeKeepsTheSplashImagesOfTheAdNetwork() {
        AppRun.startAndAgree();
        // Polls until the ad network's splash list is loaded and not empty, then polls again until
        // every listed image file has bytes on disk.
        AppRun.waitFor(() -> AdUtil.getSplashAds() != null && !AdUtil.getSplashAds().isEmpty(), 10);
        List<AdSplashBean> splashes = AdUtil.getSplashAds();
        AppRun.waitFor(() -> {
            for (AdSplashBean bean : splashes) {
                if (new File(SplashManager.getInstance().getSplashFilePath(bean)).length() == 0) {
                    return false;
                }
            }
            return true;
        }, 10);
        // The splash directory must hold exactly one file per listed splash.
        assertEquals(splashes.size(), new File(Const.Dir.LOCAL_SPLASH).list().length);
    }

    /** A splash image whose download breaks off is not kept as the splash. */
    @Test
    public void aBrokenOffSplashImageIsNotKept() throws Exception {
        // Port 0 takes any free port; the thread serves a single connection and closes it when
        // done.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    OutputStream out = s.getOutputStream();
                    // The chunk size line "64" is hexadecimal for 100 bytes; the 100 bytes are
                    // sent, but the chunk terminator and the last chunk never are, so the body
                    // ends early.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes());
                    out.write(new byte[100]);
                } catch (Exception ignored) {
                }
            }).start();
            // Gson's lenient parsing accepts the unquoted keys and single quotes; the bean's image
            // points at the local server.
            AdSplashBean bean = new Gson().fromJson("{id:9,img:'http://127.0.0.1:" + server.getLocalPort() + "/s.jpg'}", AdSplashBean.class);
            SplashManager.getInstance().syncSplash(Collections.singletonList(bean));
            // The check comes straight after syncSplash, and the file for the bean must not exist.
            assertFalse(new File(SplashManager.getInstance().getSplashFilePath(bean)).exists());
        }
    }

    /** Back from the background, the ad kit's splash covers the app for its ad, then closes. */
    @Test
    public void comingBackToTheAppShowsTheKitsSplash() throws Exception {
        ConfigMapLoaderTest.loaded();
        WebActivity.launch(app, UrlUtil.getDiscoverUrl());
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup();
        // A first start of the page shows no splash fragment.
        assertNull(web.get().getFragmentManager().findFragmentByTag("SplashFragment"));

        // Pausing and stopping and then restarting and resuming stands for leaving the app and
        // coming back to it.
        web.pause().stop();
        web.restart().start().resume();
        // Idling runs the work that adds the splash fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment splash =
                (android.app.DialogFragment) web.get().getFragmentManager().findFragmentByTag("SplashFragment");
        assertTrue(splash.getDialog().isShowing());
        // Six seconds of looper time later the fragment has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(splash.isAdded());
    }

    /** The kit's splash still closes when its activity is rebuilt, on a rotation or in a new process. */
    @Test
    public void theKitsSplashClosesAfterARebuild() throws Exception {
        ConfigMapLoaderTest.loaded();
        WebActivity.launch(app, UrlUtil.getDiscoverUrl());
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup();
        web.pause().stop();
        web.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // The saved state feeds both a recreate of the same controller and a new activity built
        // from it, as in a new process; neither may keep the splash after 6 s.
        web.saveInstanceState(saved);
        web.recreate();
        WebActivity restored = Robolectric.buildActivity(WebActivity.class, web.getIntent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(web.get().getFragmentManager().findFragmentByTag("SplashFragment"));
        assertNull(restored.getFragmentManager().findFragmentByTag("SplashFragment"));
    }
}
