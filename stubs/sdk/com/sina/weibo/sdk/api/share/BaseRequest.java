// Stand-in for the Sina Weibo share API, which no registry serves: a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    /** Names the request; the answer carries it back. */
    public String transaction;
}
