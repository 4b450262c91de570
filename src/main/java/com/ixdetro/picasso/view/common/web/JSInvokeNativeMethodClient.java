package com.ixdetro.picasso.view.common.web;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.util.ApkDownUtil;

/**
 * The app's actions a web page can ask for, by a command in a link (see WebClient) or from its
 * script: download or set a wallpaper, download an app, get a third-party live wallpaper.
 */
public abstract class JSInvokeNativeMethodClient extends WebViewClient {
    /** Told of each link the user follows (message 0); may be null */
    protected Handler handler;
    protected Context mContext;
    protected WebView mWebView;

    /**
     * Downloads the wallpaper at url, whose id follows its '=', into the wallpaper folder and
     * the system album; the listener, if any, gets the file when done.
     */
    protected abstract boolean downloadHasListener(String url, WpDownloadFileTask.DownloadListener listener);

    @JavascriptInterface
    public void download(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadHasListener(url, null);
            }
        });
    }

    /** Downloads the wallpaper, then sets it as the home-screen wallpaper (not after a failure). */
    @JavascriptInterface
    public void setWallpaper(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadHasListener(url, new WpDownloadFileTask.DownloadListener() {
                    @Override
                    public void downloadFinish(String path) {
                        if (path != null) {
                            new WpSetWallpaperTask(mContext, path).executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
            }
        });
    }

    /** Downloads an app's apk with a notification, then installs it. */
    @JavascriptInterface
    public void downloadApks(String url, String name, String pkg) {
        AppBean app = new AppBean();
        app.id = pkg;
        app.name = name;
        app.apkURL = url;
        downloadApk(app);
    }

    /**
     * A third-party live wallpaper app: with versionCode or newer installed, the system's live
     * wallpaper list opens to pick it; else its apk (type, icon and size as given) is downloaded
     * and installed.
     */
    @JavascriptInterface
    public void setLivapaper(String url, String name, String pkg, int versionCode, float versionName, int type, String iconURL, int size) {
        if (installedVersion(pkg) >= versionCode) {
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        AppBean app = new AppBean();
        app.id = pkg;
        app.name = name;
        app.apkURL = url;
        app.type = type;
        app.iconURL = iconURL;
        app.size = size;
        downloadApk(app);
    }

    private void downloadApk(final AppBean app) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ApkDownUtil.downApkWithNotification(mContext, app, false, null);
            }
        });
    }

    /** A page's script calls in on a thread of its own; the work runs on the main thread. */
    private void runOnMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** The installed version code of the package, -1 when it is not installed */
    private int installedVersion(String pkg) {
        try {
            return mContext.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
