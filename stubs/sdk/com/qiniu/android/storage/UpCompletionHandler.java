// Stand-in for the Qiniu upload SDK (Qiniu's cloud can't be reached): told when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** response is the server's answer ({"key","hash"}) when the upload went through, else null. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
