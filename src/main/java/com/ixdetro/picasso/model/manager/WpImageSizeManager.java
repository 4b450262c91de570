package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;

/**
 * The sizes wallpapers are made and asked for: measured once, when the home screen starts, into
 * WpDisplayUtil, which the wallpaper code reads them from.
 */
public class WpImageSizeManager {

    public static void initManager(Context context) {
        WpDisplayUtil.getInstance(context);
    }
}
