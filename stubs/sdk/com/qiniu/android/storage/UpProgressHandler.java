// Stand-in for the Qiniu upload SDK (Qiniu's cloud can't be reached): told how far an upload is.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent runs from 0 to 1. */
    void progress(String key, double percent);
}
