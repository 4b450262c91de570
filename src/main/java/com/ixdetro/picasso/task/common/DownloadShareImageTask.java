package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;

import java.io.File;

/**
 * Gets the image of a share as a file: a local path is used as it is, a web image is fetched
 * into the share folder (once per URL). doShare then gets the file, or null when there is none.
 */
public abstract class DownloadShareImageTask extends AsyncTaskNew<Void, Void, File> {

    private static final String SHARE_DIR = Const.Dir.TEMP + File.separator + "share";

    protected final Context mContext;
    private final String mUrl;

    public DownloadShareImageTask(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /** On the main thread, with the image file or null. */
    public abstract void doShare(File file);

    @Override
    protected File doInBackground(Void... params) {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        File local = new File(mUrl);
        if (local.isFile()) {
            return local;
        }
        File file = new File(SHARE_DIR, Integer.toHexString(mUrl.hashCode()) + ".jpg");
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        String path = NetUtil.downloadFileToPath(mContext, mUrl, file.getAbsolutePath());
        return path == null ? null : file;
    }

    @Override
    protected void onPostExecute(File file) {
        doShare(file);
    }
}
