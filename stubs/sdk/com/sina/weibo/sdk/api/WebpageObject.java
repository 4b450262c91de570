// Stand-in for the Sina Weibo share API, which no registry serves: a web page in a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
