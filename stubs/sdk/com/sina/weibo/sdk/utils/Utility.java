// Stand-in for the Sina Weibo share API, which no registry serves: the helper that names media
// pieces.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new unique id for a media piece. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
