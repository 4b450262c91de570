// Stand-in for the Sina Weibo share API, which no registry serves: the Weibo app's answer to a
// request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 done, 1 cancelled, 2 failed. */
    public int errCode;
    public String transaction;
    int type;

    /** What was asked: 1 is a share. */
    public int getType() {
        return type;
    }
}
