// Stand-in for the Qiniu upload SDK (Qiniu's cloud can't be reached): how an upload ended.
package com.qiniu.android.http;

public class ResponseInfo {
    /** The HTTP status, or -1 when the server could not be reached, -3 when the file is missing. */
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
