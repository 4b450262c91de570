package com.ixdetro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen sizes, storage and the device's identity.
 */
public class DeviceUtil {

    /** Where the identity made up for a device without an ANDROID_ID is kept. */
    private static final String UNIQUE_ID_KEY = "device_unique_id";

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The width of the area the app draws in, in pixels.
     */
    public static int getDisplayW(Context context) {
        return getMetrics(context, false).widthPixels;
    }

    /**
     * The height of the area the app draws in, in pixels (without the system bars).
     */
    public static int getDisplayH(Context context) {
        return getMetrics(context, false).heightPixels;
    }

    /**
     * The whole screen's height in pixels, system bars included.
     */
    public static int getRealDisplayH(Context context) {
        return getMetrics(context, true).heightPixels;
    }

    /**
     * The screen height in pixels as the app's resources know it.
     */
    public static int getDpiHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context, boolean real) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * The device's ANDROID_ID; a device without one gets a random id, made once and kept.
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PrefUtil.getString(context, UNIQUE_ID_KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefUtil.putString(context, UNIQUE_ID_KEY, id);
        }
        return id;
    }

    /**
     * The addresses a host name resolves to, or null when it does not resolve.
     */
    public static List<String> getDomainAddresss(String domain) {
        try {
            List<String> ips = new ArrayList<String>();
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                ips.add(address.getHostAddress());
            }
            return ips;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the shared storage has at least this many kilobytes free.
     */
    public static boolean hasEnoughSpace(int kb) {
        return isSDCardMounted()
                && Environment.getExternalStorageDirectory().getUsableSpace() >= kb * 1024L;
    }

    /**
     * Whether a second, removable storage (an SD card beside the built-in storage) is mounted.
     */
    public static boolean hasExternalStorage(Context context) {
        return getExternalStorage(context) != null;
    }

    /**
     * This app's directory on the removable storage, or null when there is none mounted.
     */
    public static String getExternalStorage(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]))) {
            return null;
        }
        return dirs[1].getAbsolutePath();
    }

    public static boolean isAppInstallSdcard(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
