/*
 * Keeps a persisted set of skipped update versions and downloads and installs update APKs.
 * isInSkipList and addSkipUpdate share a string set stored in SharedPrefUtils under the key held
 * in skipList. DownLoadApk installs a file with the same name in the app's external files dir at
 * once if one exists. Otherwise it queues a DownloadManager job and polls it every second on a
 * Timer thread, handing the finished file to checkIsAndroidO. That method either requests the
 * unknown-sources permission or calls install, which builds the installer intent.
 */
package com.quarivik.commons.type.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quarivik.dict.SharedPrefUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateUtils {

    /**
     * Key under which the skipped-version set is stored; both skip methods read this field, so
     * changing it switches to a different set.
     */
    public static String skipList = "sdkSkipList";

    /**
     * 判断是否在跳过版本检测列表中
     */
    public static boolean isInSkipList(String clientVersion) {
        if (clientVersion == null) {
            return false;
        }
        // With no preferences object, no version counts as skipped.
        if (null != SharedPrefUtils.getPrefs()) {
            Set<String> defaultValue = new HashSet<>();
            Set<String> skippedVersions = SharedPrefUtils.getPrefs().getStringSet(skipList, defaultValue);
            if (skippedVersions == null) {
                return false;
            }
            if (skippedVersions.isEmpty()) {
                return false;
            }
            return skippedVersions.contains(clientVersion);
        }
        return false;
    }

    public static void addSkipUpdate(String clientVersion) {
        Set<String> defaultValue = new HashSet<>();
        if (null != SharedPrefUtils.getPrefs()) {
            // The set returned by getStringSet must not be modified, so a new HashSet is built
            // from it; adding a version already present leaves the set unchanged.
            Set<String> skippedVersions = new HashSet<>(SharedPrefUtils.getPrefs().getStringSet(skipList, defaultValue));
            skippedVersions.add(clientVersion);
            SharedPrefUtils.put(skipList, skippedVersions);
        } else {
            defaultValue.add(clientVersion);
            SharedPrefUtils.put(skipList, defaultValue);
        }
    }

    /**
     * 外部下载apk
     */
    public static void DownLoadApk(final Context context, final String url) {
        if (url == null) {
            return;
        }
        final String downloadPath = context.getExternalFilesDir(null).getAbsolutePath();
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }

        // The file name is the last path segment of the URL, for example "/files/app-2.apk" gives
        // "app-2.apk"; a query string stays part of the name.
        String[] urlParts = url.split("/");
        final String downAppName = urlParts[urlParts.length - 1];

        File apkFile = new File(downloadPath, downAppName);
        // An existing file of that name counts as already downloaded, so a repeat call skips the
        // download and goes straight to installation.
        if (apkFile.exists()) {

            checkIsAndroidO(context, downloadPath + "/" + downAppName);
            return;
        }
        Toast.makeText(context, "任务已在下载中", Toast.LENGTH_SHORT).show();

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setDestinationInExternalFilesDir(context, null, downAppName);

        // Wi-Fi only and no roaming, so on mobile data the job stays queued until Wi-Fi is
        // available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        request.setAllowedOverRoaming(false);

        request.setTitle("下载中");

        request.setDescription("安装");

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setMimeType("application/vnd.android.package-archive");

        // The returned id is the only link to this job, and the polling query below filters on it.
        final long downloadId = downloadManager.enqueue(request);

        final DownloadManager.Query query = new DownloadManager.Query();

        // The Timer runs the task on its own background thread, first at once and then every 1000
        // ms.
        final Timer timer = new Timer();

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Cursor cursor = downloadManager.query(query.setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Success hands the file to the install flow, and failure just stops polling;
                    // any other status keeps the timer running for the next tick.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        checkIsAndroidO(context, downloadPath + "/" + downAppName);
                        timer.cancel();
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        timer.cancel();
                    }
                    String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    int soFarSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int progress = soFarSize * 100 / totalSize;
                }
                // The cursor is closed on every tick, including ticks where it had no row.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * From Android O, installing needs the per-app unknown-sources permission. Without it this
     * opens that settings page for this package and does not install; a later DownLoadApk call
     * then finds the file and tries again.
     */
    private static void checkIsAndroidO(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                install(context, path);
            } else {
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s",
                        context.getPackageName())));
                context.startActivity(settingsIntent);
            }
        } else {
            install(context, path);
        }
    }

    /**
     * From Android N a content URI from FileProvider is needed, with authority
     * "<package>.provider", which must match the provider declared in the manifest, plus a read
     * grant. Older versions pass a plain file URI.
     */
    private static void install(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer be started from a non-Activity context, such as the one the
        // timer callback holds.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        Uri uri = null;
        // 7.0以上内容提供者的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    file);
            // 给目标文件临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.fromFile(new File(filePath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检查包名为packname的应用程序是否已安装
     */
    private static boolean checkAppInstalled(Context context, String packname) {
        // A null or empty name returns false without querying the package manager; otherwise the
        // installed packages are scanned one by one for an exact name match.
        if (packname == null || packname.isEmpty())
            return false;
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (packageInfos == null || packageInfos.isEmpty())
            return false;

        for (int i = 0; i < packageInfos.size(); i++) {
            if (packname.equals(packageInfos.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }


}
