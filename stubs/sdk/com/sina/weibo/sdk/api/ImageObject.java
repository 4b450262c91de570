// Stand-in for the Sina Weibo share API, which no registry serves: the image of a Weibo message.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
