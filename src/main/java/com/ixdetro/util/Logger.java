package com.ixdetro.util;

import android.util.Log;

/**
 * The app's log switch. IxdetroApplication sets LOG_ENABLE from the debug flag at start; LogUtil
 * follows the same switch.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static boolean LOG_ENABLE = false;

    public static void e(String msg) {
        if (LOG_ENABLE) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
