/*
 * Chooses how to offer an app update. When the online config value picasso_local_update is set and
 * below the installed version code, it opens the app's market: URI. Otherwise, or when starting
 * that intent throws, it runs ApkDownloadDialogNoticeTask with the given head.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.util.CtxUtil;

public class UpdateUtil {

    public static void update(Context context, String head) {
        String localUpdateCode = UmengOnlineUtil.getConfigParam(context, "picasso_local_update");
        if (!TextUtils.isEmpty(localUpdateCode)) {
            // A non-numeric config value throws NumberFormatException out of update.
            int code = Integer.parseInt(localUpdateCode);
            // With installed version code 120, a config value of 130 or 120 uses the download
            // dialog, and 100 opens the market page.
            if (code >= CtxUtil.getVersionCode(context)) {
                defUpdate(context, head);
                return;
            }
            String url = "market://details?id=com.androidesk";
            Intent execIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws when no app handles the market: URI, and the catch then falls
            // back to the download dialog.
            try {
                context.startActivity(execIntent);
            } catch (Exception e) {
                e.printStackTrace();
                defUpdate(context, head);
            }

        } else {
            defUpdate(context, head);
        }
    }

    private static void defUpdate(Context context, String head) {
        ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(context, head, true, false, false, null);
        task.execute();
    }
}
