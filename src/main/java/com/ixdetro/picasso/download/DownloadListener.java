package com.ixdetro.picasso.download;

/**
 * The steps of a download run by DownloadService, as DownloadReceiver hands them on. Every
 * listener hears every download: id is the item's id, type its module's type number.
 */
public interface DownloadListener {

    /** progress is in percent, totalSize in KB. */
    void downloadProgressUpdate(String id, int type, int progress, int totalSize);

    void downloadCompleted(String id, int type);

    void downloadPaused(String id, int type);

    /** A paused download has started again from where it stopped. */
    void downloadContinued(String id, int type);

    /** The download was stopped for good; its partial file is gone. */
    void downloadStoped(String id, int type);

    void downloadError(String id, int type);
}
