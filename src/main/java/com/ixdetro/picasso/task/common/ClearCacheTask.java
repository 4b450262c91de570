/*
 * The work is split across three steps. onPreExecute shows a loading dialog that cannot be
 * cancelled and clears Glide's memory cache. doInBackground clears Glide's disk cache and deletes
 * every entry inside Const.Dir.CACHE. onPostExecute dismisses the dialog and shows the toast.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

/**
 * The settings' "clear cache": empties the image cache (memory and disk) and the app's download
 * cache folder, with a loading dialog meanwhile and a toast when it is done.
 */
public class ClearCacheTask extends AsyncTaskNew<Void, Void, Void> {

    private final Context mContext;
    /**
     * Set in onPreExecute and dismissed in onPostExecute.
     */
    private CustomAlertDialog mDialog;

    public ClearCacheTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        builder.setIsLoadingDialog(true);
        builder.setMessage(R.string.clear_cache_ing);
        builder.setCancelable(false);
        mDialog = builder.show();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // the two calls are split between onPreExecute and doInBackground.
        Glide.get(mContext).clearMemory();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Glide.get(mContext).clearDiskCache();
        // Only the children are deleted, so the CACHE folder itself stays; a missing folder gives
        // null and nothing is deleted.
        File[] children = new File(Const.Dir.CACHE).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteDir(child);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog may already be gone by the time the task finishes.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        ToastUtil.showToast(mContext, R.string.clear_cache_succ);
    }
}
