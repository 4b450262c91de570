package com.ixdetro.picasso;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidesk.R;
import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.picasso.view.PrivacyFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the tests need it: the content server stand-in, the main looper while background
 * work answers, and the start from the launcher through the splash to the home.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the content server stand-in once per JVM; call before any app class reads Const. */
    public static void server() {
        ContentServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            settle(20);
        }
    }

    /** Lets background work answer for the given milliseconds, running what it posts. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app asked to start last, or null; it is taken off the queue. */
    public static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The home screen the last start opened; the next start ends it, as the end of its process would. */
    private static ActivityController<HomeActivity> sHome;

    /**
     * Ends the home screen a previous start left open, as a new process would find none. One left
     * by an earlier test lost its application (and receivers) with that test: only the statics it
     * set are cleared.
     */
    public static void endHome() {
        if (sHome == null || sHome.get().isDestroyed()) {
            return;
        }
        if (sHome.get().getApplication() == RuntimeEnvironment.getApplication()) {
            sHome.destroy();
        } else {
            HomeActivity.hasInstance = false;
            HomeActivity.sInstance = null;
            NavFragmentManager.destoryFragment();
            // its downloads broadcast to its own application
            com.ixdetro.picasso.download.DownloadCommonUtils.stopDownloadService(RuntimeEnvironment.getApplication());
            com.ixdetro.picasso.receiver.DownloadReceiver.clearListeners();
        }
        sHome = null;
    }

    /** Starts the launcher and follows the splash to the activity it opens. */
    public static HomeActivity startFromLauncher() {
        return startFromLauncher(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts MainActivity with this intent (e.g. one carrying a link) and follows the splash. */
    public static HomeActivity startFromLauncher(Intent main) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        endHome();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent home = nextStarted();
        for (int i = 0; home == null && i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            home = nextStarted();
        }
        assertNotNull("the splash opened nothing", home);
        sHome = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity activity = sHome.get();
        settle(300);
        return activity;
    }

    /** The privacy dialog the home shows on a first start, or null. */
    public static DialogFragment privacyDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivacyFragment && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Starts the app from the launcher and agrees to the privacy dialog, as a new user does. */
    public static HomeActivity startAndAgree() {
        HomeActivity home = startFromLauncher();
        DialogFragment privacy = privacyDialog(home);
        if (privacy != null) {
            privacy.getDialog().findViewById(R.id.bt_confirm).performClick();
            settle(500);
        }
        return home;
    }

    /** How many analytics events of this name, with exactly these args, the server has received. */
    public static int events(String name, String... args) {
        try (java.io.InputStream in = new java.net.URL(Const.URL.HOST + "/v1/analysis").openStream()) {
            org.json.JSONArray all = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"))
                    .getJSONObject("res").getJSONArray("analysis");
            int count = 0;
            for (int i = 0; i < all.length(); i++) {
                org.json.JSONObject e = all.getJSONObject(i);
                if (name.equals(e.optString("name")) && new org.json.JSONArray(java.util.Arrays.asList(args))
                        .toString().equals(String.valueOf(e.optJSONArray("args")))) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The server's JSON answer to a request of the test's own, e.g. to read what the app changed:
     * path under Const.URL.HOST, sent with the session header when session is not null.
     */
    public static org.json.JSONObject call(String method, String path, String session) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Const.URL.HOST + path).openConnection();
            c.setRequestMethod(method);
            if (session != null) {
                c.setRequestProperty("X-Transmission-Session-Id", session);
            }
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app as a new user does, waits for its device login, then opens the detail screen
     * on the wallpaper with this id as a tap in the wallpaper list does; returns its page shown.
     */
    public static com.ixdetro.picasso.view.common.DetailPage<?> openWallpaper(String id) {
        HomeActivity home = startAndAgree();
        waitFor(com.ixdetro.picasso.util.UserUtil::isLogin, 20);
        java.util.ArrayList<com.ixdetro.picasso.model.bean.wallpaper.WpBean> items =
                com.ixdetro.picasso.model.bean.wallpaper.WpBean.getMetaInfo().getItemListFromJson(
                        com.ixdetro.util.NetUtil.requestData(home, com.ixdetro.picasso.util.UrlUtil.getItemListUrl("wallpaper")));
        int index = 0;
        while (!items.get(index).id.equals(id)) {
            index++;
        }
        com.ixdetro.picasso.view.common.DetailActivity.launch(home, null, null, items, index);
        FragmentActivity detail = (FragmentActivity) Robolectric.buildActivity(
                com.ixdetro.picasso.view.common.DetailActivity.class, nextStarted()).setup().get();
        settle(300);
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ixdetro.picasso.view.common.DetailPage && f.getUserVisibleHint()) {
                return (com.ixdetro.picasso.view.common.DetailPage<?>) f;
            }
        }
        throw new AssertionError("no detail page shown");
    }

    /**
     * Drags a list down to its last row as a finger does (no layout pass needed), so that a
     * paging list asks for its next page.
     */
    public static void scrollToEnd(android.widget.AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(Math.max(1, list.getHeight()));
        }
    }

    /** The page shown in a screen's tab pager (R.id.pager: ContentActivity, SearchActivity...). */
    public static com.ixdetro.picasso.view.INavPage currentPage(Activity activity) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        return ((com.ixdetro.picasso.model.adapter.common.NavPagerAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
    }

    /** Taps the tab of a screen's tab strip (R.id.nav_bar) that bears this name. */
    public static void tapTab(Activity activity, String name) {
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.nav_bar)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            android.widget.TextView label = tabs.getChildAt(i).findViewById(R.id.tab_name);
            if (label != null && name.contentEquals(label.getText())) {
                tabs.getChildAt(i).performClick();
                settle(100);
                return;
            }
        }
        fail("no tab " + name);
    }

    /** The first view of this type shown in the tree under root, or null. */
    public static <T> T shown(android.view.View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = shown(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands Robolectric FileDownloader's own service (it starts none by itself) and binds it now.
     * On a device the service has a process of its own; here it shares the JVM, and the download
     * messages of this side go to the app (a service made by an earlier test may have taken them).
     */
    public static void downloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class)
                        .create().get().onBind(new Intent()));
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl()
                .setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        com.liulishuo.filedownloader.FileDownloader.getImpl().bindService();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
