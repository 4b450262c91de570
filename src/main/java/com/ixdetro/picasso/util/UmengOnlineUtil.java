package com.ixdetro.picasso.util;

import android.content.Context;

import com.quarivik.dict.ConfigMapLoader;

/**
 * Online parameters, read from the remote config map.
 */
public class UmengOnlineUtil {

    /**
     * The value of the parameter key, "" when the config has none.
     */
    public static String getConfigParam(Context context, String key) {
        String value = ConfigMapLoader.getInstance().getResponseMap().get(key);
        return value == null ? "" : value;
    }
}
