package com.ixdetro.picasso.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Links the in-app web view does not open itself.
 */
public class WebUtil {
    /** Online parameter: comma-separated URL prefixes the web view must not open */
    private static final String KEY_MASK_URL = "web_mask_url";

    /**
     * A link whose answer is a file, not a page (an .apk), is handed to the system, whose browser
     * downloads it; one that carries #tN commands is the web client's. True when the link was
     * handed on.
     */
    public static boolean interceptWebResponse(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null || !path.toLowerCase().endsWith(".apk") || url.contains("#")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True when the link starts with one of the prefixes the online parameter masks; such a link
     * is not opened.
     */
    public static boolean maskUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String masks = UmengOnlineUtil.getConfigParam(context, KEY_MASK_URL);
        for (String prefix : masks.split(",")) {
            prefix = prefix.trim();
            if (!prefix.isEmpty() && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
