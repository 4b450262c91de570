package com.ixdetro.picasso.download;

/**
 * Told by a detail screen's bottom bar when the item it shows has been downloaded.
 */
public interface DownLoadFinishListener {

    void onFinish();
}
