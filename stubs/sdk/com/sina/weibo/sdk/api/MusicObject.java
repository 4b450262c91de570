// Stand-in for the Sina Weibo share API, which no registry serves: a music item in a Weibo message.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    /** Length in seconds. */
    public int duration;
    public String defaultText;
}
