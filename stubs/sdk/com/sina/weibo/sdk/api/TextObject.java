// Stand-in for the Sina Weibo share API, which no registry serves: the text of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
