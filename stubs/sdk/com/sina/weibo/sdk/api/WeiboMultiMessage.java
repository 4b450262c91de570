// Stand-in for the Sina Weibo share API, which no registry serves: a message of text, an image
// and one media piece.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
