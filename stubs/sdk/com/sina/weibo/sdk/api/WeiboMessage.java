// Stand-in for the Sina Weibo share API, which no registry serves: a message of one piece.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
