package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;

import com.ixdetro.util.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's downloads of apks and live wallpapers, run on FileDownloader: one task per item id,
 * and a paused one goes on from where it stopped when it is started again. Each step goes out as
 * a broadcast (ACTION) that the home screen's DownloadReceiver hands to its listeners.
 */
public class DownloadService {

    private static final String tag = "DownloadService";

    /** The broadcast of a download step; HomeActivity registers its DownloadReceiver for it. */
    public static final String ACTION = "com.ixdetro.picasso.view.HomeActivity";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_STATE = "state";
    /** Percent done */
    public static final String EXTRA_PROGRESS = "progress";
    /** Whole size in KB */
    public static final String EXTRA_TOTAL = "total";

    public static final int STATE_PROGRESS = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_CONTINUED = 4;
    public static final int STATE_STOPED = 5;
    public static final int STATE_ERROR = 6;

    private static DownloadService sService;

    private final Context mContext;
    /** The running tasks by item id */
    private final Map<String, BaseDownloadTask> mTasks = new HashMap<String, BaseDownloadTask>();
    /** Item ids being stopped: their pause ends the download and drops its partial file */
    private final Set<String> mStopping = new HashSet<String>();

    private DownloadService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the service once; the home screen does it when it starts, a first download does it
     * otherwise.
     */
    public static synchronized void create(Context context) {
        if (sService == null) {
            sService = new DownloadService(context);
        }
    }

    /** Pauses every download; adding one again resumes it. */
    public static void pauseAll() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Downloads url into path for the item; nothing happens while the item is being downloaded
     * already.
     */
    static synchronized void start(Context context, String id, int type, String url, String path) {
        create(context);
        sService.startTask(id, type, url, path);
    }

    /** Pauses the item's download, if it runs. */
    static synchronized void pause(String id) {
        if (sService != null) {
            sService.pauseTask(id, false);
        }
    }

    /** Stops the item's download for good, if it runs. */
    static synchronized void stop(String id) {
        if (sService != null) {
            sService.pauseTask(id, true);
        }
    }

    /** Pauses every download and lets FileDownloader's service go; create() starts over. */
    static synchronized void destroy() {
        pauseAll();
        FileDownloader.getImpl().unBindService();
        sService = null;
    }

    private void startTask(String id, int type, String url, String path) {
        if (mTasks.containsKey(id)) {
            return;
        }
        LogUtil.i(tag, "start id = " + id + " url = " + url + " path = " + path);
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setTag(new Object[]{id, type})
                .setListener(mListener);
        mTasks.put(id, task);
        task.start();
    }

    private void pauseTask(String id, boolean stop) {
        BaseDownloadTask task = mTasks.get(id);
        if (task == null) {
            return;
        }
        if (stop) {
            mStopping.add(id);
        }
        task.pause();
    }

    /** Sends one step of the task's download; a last step lets the task go. */
    private void send(BaseDownloadTask task, int state, int soFar, int total) {
        Object[] tag = (Object[]) task.getTag();
        String id = (String) tag[0];
        if (state != STATE_PROGRESS && state != STATE_CONTINUED) {
            synchronized (DownloadService.class) {
                mTasks.remove(id);
                mStopping.remove(id);
            }
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TYPE, (Integer) tag[1]);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_PROGRESS, total > 0 ? (int) (soFar * 100L / total) : 0);
        intent.putExtra(EXTRA_TOTAL, total / 1024);
        mContext.sendBroadcast(intent);
    }

    /** FileDownloader calls it on the main thread. */
    private final FileDownloadListener mListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (isContinue) {
                send(task, STATE_CONTINUED, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            send(task, STATE_PROGRESS, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            send(task, STATE_COMPLETED, task.getSmallFileTotalBytes(), task.getSmallFileTotalBytes());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            boolean stopped;
            synchronized (DownloadService.class) {
                stopped = mStopping.contains(((Object[]) task.getTag())[0]);
            }
            if (stopped) {
                FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
                send(task, STATE_STOPED, soFarBytes, totalBytes);
            } else {
                send(task, STATE_PAUSED, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtil.e(tag, "error " + task.getUrl() + " " + e);
            send(task, STATE_ERROR, 0, 0);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };
}
