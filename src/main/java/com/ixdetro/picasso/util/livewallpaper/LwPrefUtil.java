package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

/**
 * Live wallpaper settings.
 */
public class LwPrefUtil {

    private static final String KEY_AUTO_CHANGE = "lw_auto_change";

    /**
     * Whether the live wallpaper changes by itself; turning wallpaper auto change on turns it off.
     */
    public static void setAutoChangeLiveWallpaper(Context context, boolean autoChange) {
        PrefUtil.putBoolean(context, KEY_AUTO_CHANGE, autoChange);
    }
}
