/*
 * Downloads an APK with a progress notification and installs it when done, keeping one active
 * download per item name. The public overloads fill in a path pattern and a download type and pass
 * them to the full overload. That overload checks for an existing file, reserves a notification id
 * in the shared mDownloadingApps map, starts the download and registers a DownloadListener. The
 * listener filters events by item id and download type, updates the notification and calls the
 * caller's DownloadApkListener. On stop, error or completion it releases the map entry, the
 * broadcast receiver and the notification.
 */
package com.ixdetro.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.androidesk.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class ApkDownUtil {

    public static final int INSTALL_APK = 15;
    /**
     * Static map shared by every download, from item name to its notification id. Entries are
     * added when a download starts and removed by the listener's cleanup.
     */
    public static HashMap<String, Integer> mDownloadingApps = new LinkedHashMap<String, Integer>();

    /**
     * Returns an id that is not yet a value in mDownloadingApps. It tries 150 first; if that is
     * taken, it draws random values from 150 to 349 inclusive (nextInt(200) yields 0..199) until
     * it finds a free one.
     */
    public static int generateSoleId() {
        int value = 150;
        Random ran = new Random();
        while (mDownloadingApps.values().contains(value)) {
            value = ran.nextInt(200) + 150;
        }
        return value;
    }

    /**
     * Caller callbacks. onStartDownload and onLocalExistInstall run synchronously inside the
     * download call; the rest run from download events, and the internal listener ignores events
     * after the first stop, error or completion.
     */
    public static interface DownloadApkListener {
        public void onStartDownload();

        public void onLocalExistInstall();

        public void onDownloadSuccess();

        public void onDownloadError();

        public void onDownloadStop();
    }

    /**
     * Saves under the score APK path pattern with download type 26; isWifi is forwarded as
     * isNeedAnalysisInstall.
     */
    public static void downloadScoreApkWithNotification(final Context context, final SWBean item, final boolean isLimitWifi, final boolean isWifi,
                                                        final DownloadApkListener downloadApkListener) {
        downApkWithNotification(context, item, isLimitWifi, isWifi, Const.Dir.SCORE_APK_PATH, downloadApkListener, 26);
    }

    /**
     * Shortcut that skips recording the installed package name.
     */
    public static void downApkWithNotification(final Context context, final AppBean item, boolean isLimitWifi, final DownloadApkListener downloadApkListener) {
        downApkWithNotification(context, item, isLimitWifi, false, downloadApkListener);
    }

    public static void downApkWithNotification(final Context context, final AppBean item,
                                               boolean isLimitWifi, final boolean isNeedAnalysisInstall, final DownloadApkListener downloadApkListener) {
        // AppBean downloads use the ad APK path pattern and download type 17.
        downApkWithNotification(context, item, isLimitWifi, isNeedAnalysisInstall, Const.Dir.AD_APK_PATH, downloadApkListener, 17);
    }

    /**
     * formatDir is a String.format pattern filled with item.id to get the local file path.
     * downloadType must match the type the download events report, otherwise progress, error and
     * completion events are ignored.
     */
    public static void downApkWithNotification(final Context context, final DownloadApkBean item, boolean isLimitWifi, final boolean isNeedAnalysisInstall, String formatDir, final DownloadApkListener downloadApkListener,
                                               final int downloadType) {
        // Without a context nothing can be started, so only a failure toast is shown through the
        // application context.
        if (context == null) {
            Toast.makeText(IxdetroApplication.getContext(), R.string.apk_download_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            UserActionManager.sendClickAdAction(context);
            File f = new File(String.format(formatDir, item.id));
            // An existing file is installed directly only when isLimitWifi is true; otherwise it
            // is deleted and downloaded again.
            if (f.exists()) {
                if (isLimitWifi) {
                    if (downloadApkListener != null) {
                        downloadApkListener.onLocalExistInstall();
                    }
                    item.install(context);
                    return;
                } else {
                    f.delete();
                }
            }
            int soleId = ApkDownUtil.generateSoleId();
            item.mNotifyId = soleId;
            // An empty name is replaced by the new id, e.g. 150 becomes "150", so the map key is
            // never empty.
            if (TextUtils.isEmpty(item.name)) {
                item.name = soleId + "";
            }
            // A second request for a name already in the map only shows a toast, so the first
            // download keeps running under its own notification.
            if (mDownloadingApps.get(item.name) != null) {
                ToastUtil.showToast(context, R.string.apk_has_downing);
                return;
            }
            mDownloadingApps.put(item.name, item.mNotifyId);

            // The receiver is keyed by the notification id and is later checked by the progress
            // callback for an interrupt request.
            item.mDownloadingReceiver = DownloadingBoardcast.regester(context, item.mNotifyId);
            if (downloadApkListener != null) {
                downloadApkListener.onStartDownload();
            }
            LogUtil.i("ApkDownUtil", "itemBean.metaInfo().type = " + item.metaInfo().type);
            DownloadCommonUtils.add(context, item);
            // One listener per download, removed in removeDownloadAppBean; hasFinish turns later
            // events for the same item into no-ops.
            DownloadReceiver.addDownloadListener(new DownloadListener() {
                private boolean hasFinish = false;

                @Override
                public void downloadStoped(String itemId, int type) {
                    LogUtil.e(this, "downloadStop", "item id=" + item.id);
                    if (item.id.equals(itemId)
                            && !hasFinish) {
                        LogUtil.e(this, "downloadStop", "item id=" + item.id);

                        if (downloadApkListener != null) {
                            downloadApkListener.onDownloadStop();
                        }
                        item.setNotifyCancel();
                        removeDownloadAppBean();
                    }
                }

                @Override
                public void downloadProgressUpdate(String itemId, int type,
                                                   int progress, int totalSize) {
                    if (item.id.equals(itemId)) {
                        if (type == downloadType && !hasFinish) {
                            // When the receiver reports an interrupt, the download is stopped
                            // instead of having its notification updated.
                            if (item.mDownloadingReceiver != null && item.mDownloadingReceiver.isInterrupted()) {
                                DownloadCommonUtils.stopApk(context, item.id);
                            } else if (totalSize > 0) {
                                String notificationText = String.format("(%.2fM/%.2fM)",
                                        (totalSize / 1024f) * (progress / 100f),
                                        totalSize / 1024f);
                                item.setNotifyProgress(progress, notificationText);
                            }
                        }
                    }
                }

                @Override
                public void downloadPaused(String itemId, int type) {
                }

                @Override
                public void downloadError(String itemId, int type) {
                    if (item.id.equals(itemId)) {
                        if (type == downloadType && !hasFinish) {
                            Toast.makeText(context, R.string.down_fail,
                                    Toast.LENGTH_SHORT).show();
                            if (downloadApkListener != null) {
                                downloadApkListener.onDownloadError();
                            }
                            item.setNotifyCancel();
                            removeDownloadAppBean();
                        }
                    }
                }

                @Override
                public void downloadContinued(String itemId, int type) {
                }

                @Override
                public void downloadCompleted(String itemId, int type) {
                    if (item.id.equals(itemId)) {
                        if (type == downloadType && !hasFinish) {
                            LogUtil.e(this, "app download success");

                            item.setNotifyComplete(context);
                            if (downloadApkListener != null) {
                                downloadApkListener.onDownloadSuccess();
                            }
                            // With analysis on, the package name read from the downloaded file is
                            // registered with the item; this is skipped if no name can be read.
                            if (isNeedAnalysisInstall) {
                                String packageName = CtxUtil.getLocalApkPackageName(context, String.format(formatDir, item.id));
                                if (!TextUtils.isEmpty(packageName)) {
                                    AppInstallManager.addPkg(packageName, item);
                                }
                            }
                            // The install is started before cleanup, so the name stays in the map
                            // until the install call returns.
                            item.install(context);
                            removeDownloadAppBean();
                        }
                    }
                }

                // Shared cleanup for stop, error and completion. It marks the listener finished,
                // unregisters it, releases the broadcast receiver, frees the name in
                // mDownloadingApps so it can be downloaded again, and cancels the notification.
                // Exceptions are caught here, so a failure during cleanup is only printed.
                private void removeDownloadAppBean() {
                    try {
                        hasFinish = true;
                        DownloadReceiver.removeDownloadListener(this);
                        if (item != null) {
                            if (item.mDownloadingReceiver != null) {
                                DownloadingBoardcast.unregester(context, item.mDownloadingReceiver);
                                item.mDownloadingReceiver = null;
                            }
                            mDownloadingApps.remove(item.name);
                            item.nManager.cancel(item.mNotifyId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // The notification manager is obtained here and the first notification is shown.
            // Cleanup later cancels that notification by mNotifyId through this manager.
            item.nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            item.startNotification(context, null);

        }
    }
}
