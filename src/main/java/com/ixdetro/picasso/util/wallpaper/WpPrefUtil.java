package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

/**
 * Wallpaper settings kept in the app's preferences.
 */
public class WpPrefUtil {
    private static final String KEY_DOWNLOAD_TO_EX_STORAGE = "WP_DOWNLOAD_TO_EX_STORAGE";
    private static final String KEY_SHOW_TIME_RANK = "WP_SHOW_TIME_RANK";

    /**
     * Wallpapers are downloaded to the second storage volume instead of the internal one.
     * Off until the user turns it on.
     */
    public static boolean isDownloadToExStorage(Context context) {
        return PrefUtil.getBoolean(context, KEY_DOWNLOAD_TO_EX_STORAGE, false);
    }

    public static void setDownloadToExStorage(Context context, boolean exStorage) {
        PrefUtil.putBoolean(context, KEY_DOWNLOAD_TO_EX_STORAGE, exStorage);
    }

    /**
     * Wallpaper thumbnails show their time and rank; defValue when never set.
     */
    public static boolean showTimeRank(Context context, boolean defValue) {
        return PrefUtil.getBoolean(context, KEY_SHOW_TIME_RANK, defValue);
    }
}
