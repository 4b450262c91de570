// Stand-in for the Qiniu upload SDK (Qiniu's cloud can't be reached): the options of one upload.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final UpProgressHandler progressHandler;

    /**
     * Only the progress handler is kept: the app sets nothing else, and extra parameters, a mime
     * type, a CRC check or a cancel signal have no use with the upload stand-in.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, Object cancellationSignal) {
        this.progressHandler = progressHandler;
    }
}
