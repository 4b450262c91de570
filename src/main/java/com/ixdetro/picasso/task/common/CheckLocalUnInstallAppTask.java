/*
 * The work runs in two steps. doInBackground reads each .apk with
 * PackageManager.getPackageArchiveInfo, skips files that cannot be read as a package, deletes apks
 * whose app is installed, and keeps each remaining file with its label. onPostExecute then posts
 * one notification per kept apk and records each id in the static sShownIds. onDestory cancels
 * those ids and empties the list; both methods lock sShownIds.
 */
package com.ixdetro.picasso.task.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileProvider7;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Run when the app starts: finds the apks the app downloaded (Const.Dir.LOCAL_APK and
 * LOCAL_SCORE_APK) whose app is not installed and puts up a notification for each, which opens
 * the installer. An apk whose app is installed is deleted. onDestory takes the notifications down.
 */
public class CheckLocalUnInstallAppTask extends AsyncTaskNew<Void, Void, List<CheckLocalUnInstallAppTask.LocalApk>> {

    /** Above the ids ApkDownUtil gives its download notifications (150 to 349) */
    private static final int NOTIFY_ID_BASE = 400;

    /**
     * Ids posted by onPostExecute and not yet cancelled by onDestory; shared across runs and
     * locked on itself.
     */
    private static final List<Integer> sShownIds = new ArrayList<Integer>();

    /**
     * One scan result: the apk file and the name shown as the notification title.
     */
    static class LocalApk {
        File file;
        String label;
    }

    private final Context mContext;

    public CheckLocalUnInstallAppTask(Context context) {
        // Holds the application context, so a task that outlives the calling screen keeps no
        // reference to that screen.
        mContext = context.getApplicationContext();
    }

    /** Takes down the notifications of this run. */
    public static void onDestory(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (sShownIds) {
            for (int id : sShownIds) {
                manager.cancel(id);
            }
            // Emptied after cancelling, so the next run starts with a fresh record.
            sShownIds.clear();
        }
    }

    @Override
    protected List<LocalApk> doInBackground(Void... params) {
        List<LocalApk> apks = new ArrayList<LocalApk>();
        PackageManager pm = mContext.getPackageManager();
        for (String dir : new String[]{Const.Dir.LOCAL_APK, Const.Dir.LOCAL_SCORE_APK}) {
            // listFiles gives null when the folder is missing or unreadable; that folder is then
            // skipped.
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!file.getName().endsWith(".apk")) {
                    continue;
                }
                // Flags 0 are enough because only the package name and applicationInfo are read.
                // This returns null for a file that is not a readable package, and such a file is
                // left in place.
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (info == null) {
                    continue;
                }
                if (CtxUtil.isAppInstalled(mContext, info.packageName)) {
                    // The apk of an installed app is no longer needed; the result of the delete is
                    // not checked.
                    file.delete();
                    continue;
                }
                LocalApk apk = new LocalApk();
                apk.file = file;
                // Without applicationInfo, the package name is shown in place of the label.
                apk.label = info.applicationInfo == null ? info.packageName
                        : String.valueOf(pm.getApplicationLabel(info.applicationInfo));
                apks.add(apk);
            }
        }
        return apks;
    }

    @Override
    protected void onPostExecute(List<LocalApk> apks) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (sShownIds) {
            for (int i = 0; i < apks.size(); i++) {
                // Ids restart at NOTIFY_ID_BASE on every run, so three apks get 400, 401 and 402.
                // A later run posts under the same ids, replacing the earlier notifications
                // instead of adding to them.
                int id = NOTIFY_ID_BASE + i;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FileProvider7.setIntentDataAndType(mContext, intent, "application/vnd.android.package-archive",
                        apks.get(i).file, false);
                // The id is also the PendingIntent request code, which keeps each apk's tap intent
                // separate.
                Notification notification = new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(apks.get(i).label)
                        .setContentText(mContext.getString(R.string.apk_not_installed))
                        .setContentIntent(PendingIntent.getActivity(mContext, id, intent, 0))
                        .setAutoCancel(true)
                        .build();
                manager.notify(id, notification);
                // Recorded for onDestory. A notification that is tapped cancels itself, but its id
                // stays here until onDestory runs.
                sShownIds.add(id);
            }
        }
    }
}
