/*
 * Checks the app's web screens: the discover tab's embedded page and the standalone web activity.
 * It covers how their web view client routes tapped links, the script interface bound to the page,
 * and the error page. Links are driven by calling the client's shouldOverrideUrlLoading directly
 * through tap, and results are read from the last loaded URL and the next started intent. The app
 * database is closed after each test.
 */
package com.ixdetro.picasso.view.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.util.NetUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        // Closes the database after each test so the next one opens it anew.
        DbHelper.closeDb();
    }

    static <V> V find(View v, Class<V> type) {
        // Depth-first search from v, itself first, for the first view of the given type; null when
        // there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on a link of the page, as the web view hands it to its client; true when the client took it. */
    static boolean tap(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The discover tab shows its page; app links open their screen, a #t21 link a web screen. */
    @Test
    public void discoverTabShowsThePageAndItsLinksOpenTheirScreens() {
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_discover_ll).performClick();
        AppRun.settle(300);
        // The discover page is found by type anywhere in the window's view tree.
        WebView page = find(home.getWindow().getDecorView(), InnerWebPage.class).getWebView();
        assertEquals(UrlUtil.getDiscoverUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface(WebViewUtil.JS_INTERFACE_NAME) instanceof WebClient);

        // The client does not take a plain host page link, so the web view loads it itself.
        assertFalse(tap(page, Const.URL.HOST + "/web/user/hot"));
        // An app-scheme link is taken and forwarded unchanged as the data of a SchemeActivity
        // intent.
        assertTrue(tap(page, "androidesk://detail/wp/w1"));
        Intent scheme = AppRun.nextStarted();
        assertEquals(SchemeActivity.class.getName(), scheme.getComponent().getClassName());
        assertEquals("androidesk://detail/wp/w1", scheme.getDataString());

        String subject = Const.URL.HOST + "/web/subject/sj1";
        // A #t21 link is taken without loading it here: the discover URL stays last loaded, and a
        // web screen opens on the link without its fragment.
        assertTrue(tap(page, subject + "#t21"));
        assertEquals(UrlUtil.getDiscoverUrl(), shadowOf(page).getLastLoadedUrl());
        Intent web = AppRun.nextStarted();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(subject, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The back button finishes the screen here.
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A page's #t4 link sets its wallpaper; its script opens a list of wallpapers in the detail screen. */
    @Test
    public void pageCommandsSetAWallpaperAndOpenTheDetail() throws Exception {
        WebActivity.launch(app, UrlUtil.getDiscoverUrl());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        WebView page = activity.findViewById(R.id.web_view);

        // A #t4 link on an image URL with id w5 is taken. It sets the system wallpaper
        // asynchronously and saves the file under w5's wallpaper path.
        assertTrue(tap(page, Const.URL.HOST + "/img/wallpaper/w5?id=w5#t4"));
        AppRun.waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);
        assertTrue(new File(WpWallpaperUtil.getWpPath(app, "w5")).exists());

        // Feeds the script call the server's wallpaper list with res.index set to 2; the call must
        // start the detail screen.
        String list = NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper"));
        WebClient js = (WebClient) shadowOf(page).getJavascriptInterface(WebViewUtil.JS_INTERFACE_NAME);
        js.wpLaunchDetail(new org.json.JSONObject(list).put("res",
                new org.json.JSONObject(list).getJSONObject("res").put("index", 2)).toString());
        Intent detail = AppRun.nextStarted();
        assertNotNull(detail);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** A content-server page that fails shows the app's error page, whose retry link loads it again. */
    @Test
    public void aFailedPageShowsTheErrorPageWhoseRetryLoadsItAgain() throws Exception {
        String subject = Const.URL.HOST + "/web/subject/sj2";
        WebActivity.launch(app, subject);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        // Reports a connect error for the page itself; the client then loads the error page
        // bundled in assets.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", subject);
        assertEquals("file:///android_asset/error.html", shadowOf(page).getLastLoadedUrl());

        String html;
        try (InputStream in = app.getAssets().open("error.html")) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        // The first href in the asset is the retry link, relative to the asset folder; tapping it
        // must reload the page that failed.
        Matcher retry = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(retry.find());
        assertTrue(tap(page, "file:///android_asset/" + retry.group(1)));
        assertEquals(subject, shadowOf(page).getLastLoadedUrl());
    }
}
