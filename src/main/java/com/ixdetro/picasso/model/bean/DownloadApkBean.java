package com.ixdetro.picasso.model.bean;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixdetro.picasso.download.DownloadingBoardcast;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.androidesk.R;

import java.io.File;

/**
 * An app whose APK the user downloads (ad apps, score-wall apps), with the notification that
 * shows the download. ApkDownUtil sets the notification fields when the download starts.
 */
public abstract class DownloadApkBean extends ItemBean {

    private static final long serialVersionUID = -7950061436738580601L;

    public String name;
    public String apkURL;
    /** The analytics name reported once the app is installed */
    public String installType;
    public int mNotifyId;
    public transient NotificationManager nManager;
    /** Tells whether the user stopped the download from the notification */
    public transient DownloadingBoardcast mDownloadingReceiver;
    private transient NotificationCompat.Builder mBuilder;

    /**
     * Where the APK is downloaded to.
     */
    public abstract File getApkFile();

    /**
     * Opens the system installer on the downloaded APK.
     */
    public void install(Context context) {
        AppInstallUtil.appInstall(context, getApkFile(), Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Shows the download's notification at 0%; contentIntent (may be null) runs when it is
     * tapped. Its cancel button tells mDownloadingReceiver to stop the download.
     */
    public void startNotification(Context context, PendingIntent contentIntent) {
        Intent interrupt = new Intent(DownloadingBoardcast.ACTION_INTERRUPT)
                .setPackage(context.getPackageName())
                .putExtra(DownloadingBoardcast.EXTRA_NOTIFY_ID, mNotifyId);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(name)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.downloading_wait))
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .addAction(0, context.getString(R.string.cancel),
                        PendingIntent.getBroadcast(context, mNotifyId, interrupt, 0));
        nManager.notify(mNotifyId, mBuilder.build());
    }

    /**
     * progress in percent; text e.g. "(1.20M/3.50M)".
     */
    public void setNotifyProgress(int progress, String text) {
        mBuilder.setProgress(100, progress, false).setContentText(text);
        nManager.notify(mNotifyId, mBuilder.build());
    }

    public void setNotifyComplete(Context context) {
        mBuilder.setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentText(context.getString(R.string.install_now));
        nManager.notify(mNotifyId, mBuilder.build());
    }

    public void setNotifyCancel() {
        nManager.cancel(mNotifyId);
    }
}
