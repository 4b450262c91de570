package com.ixdetro.picasso.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears, for one apk download, the cancel of its notification: the notification sends
 * ACTION_INTERRUPT with its id in EXTRA_NOTIFY_ID. After that isInterrupted() is true, and the
 * download is stopped at its next progress step.
 */
public class DownloadingBoardcast extends BroadcastReceiver {

    public static final String ACTION_INTERRUPT = "com.androidesk.action.DOWNLOAD_INTERRUPT";
    public static final String EXTRA_NOTIFY_ID = "notify_id";

    private final int mNotifyId;
    private volatile boolean mInterrupted = false;

    private DownloadingBoardcast(int notifyId) {
        mNotifyId = notifyId;
    }

    /** Registers a receiver for the download shown in notification notifyId. */
    public static DownloadingBoardcast regester(Context context, int notifyId) {
        DownloadingBoardcast receiver = new DownloadingBoardcast(notifyId);
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_INTERRUPT));
        return receiver;
    }

    public static void unregester(Context context, DownloadingBoardcast receiver) {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    public boolean isInterrupted() {
        return mInterrupted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(EXTRA_NOTIFY_ID, -1) == mNotifyId) {
            mInterrupted = true;
        }
    }
}
