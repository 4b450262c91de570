/*
 * Each DownloadService broadcast carries an id, type, state and, for progress, the byte counts;
 * the state selects which DownloadListener method each registered listener gets. The listener list
 * is static and guarded by the class lock. onReceive loops over a copy, so a listener may add or
 * remove listeners inside its callback. A download that ends (completed, stopped or error) leaves
 * downingList before any listener hears of it.
 */
package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.download.DownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's receiver of DownloadService's broadcasts: hands each download step to every
 * listener added, until it is removed or the home screen clears them.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /** Ids of the ad apps being downloaded; an id is dropped when its download ends. */
    public static final List<String> downingList = new ArrayList<String>();

    /**
     * Shared by every receiver instance and changed only inside the synchronized static methods.
     */
    private static final List<DownloadListener> sListeners = new ArrayList<DownloadListener>();

    public static synchronized void addDownloadListener(DownloadListener listener) {
        sListeners.add(listener);
    }

    public static synchronized void removeDownloadListener(DownloadListener listener) {
        sListeners.remove(listener);
    }

    public static synchronized void clearListeners() {
        sListeners.clear();
    }

    /**
     * A copy taken under the lock, so listeners added or removed during a callback do not disturb
     * the loop in onReceive.
     */
    private static synchronized List<DownloadListener> listeners() {
        return new ArrayList<DownloadListener>(sListeners);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(DownloadService.EXTRA_ID);
        // A broadcast without an id reaches no listener and leaves downingList as it is.
        if (id == null) {
            return;
        }
        // A missing type or state extra reads as 0.
        int type = intent.getIntExtra(DownloadService.EXTRA_TYPE, 0);
        int state = intent.getIntExtra(DownloadService.EXTRA_STATE, 0);
        // Done before the listeners run, so a listener that checks downingList in
        // downloadCompleted already finds the id gone.
        if (state == DownloadService.STATE_COMPLETED || state == DownloadService.STATE_STOPED
                || state == DownloadService.STATE_ERROR) {
            downingList.remove(id);
        }
        for (DownloadListener listener : listeners()) {
            // A state that matches none of these cases calls no listener method.
            switch (state) {
                case DownloadService.STATE_PROGRESS:
                    // A missing progress or total extra arrives as 0.
                    listener.downloadProgressUpdate(id, type, intent.getIntExtra(DownloadService.EXTRA_PROGRESS, 0),
                            intent.getIntExtra(DownloadService.EXTRA_TOTAL, 0));
                    break;
                case DownloadService.STATE_COMPLETED:
                    listener.downloadCompleted(id, type);
                    break;
                case DownloadService.STATE_PAUSED:
                    listener.downloadPaused(id, type);
                    break;
                case DownloadService.STATE_CONTINUED:
                    listener.downloadContinued(id, type);
                    break;
                case DownloadService.STATE_STOPED:
                    listener.downloadStoped(id, type);
                    break;
                case DownloadService.STATE_ERROR:
                    listener.downloadError(id, type);
                    break;
            }
        }
    }
}
