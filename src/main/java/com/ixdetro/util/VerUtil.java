package com.ixdetro.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class VerUtil {

    /**
     * Whether the device runs at least this API level.
     */
    public static boolean sdkSupport(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
