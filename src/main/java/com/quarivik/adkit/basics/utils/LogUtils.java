package com.quarivik.adkit.basics.utils;

import android.util.Log;

import com.quarivik.adkit.polymers.polymer.ADTool;

/**
 * The kit's debug log, written only in ADTool's debug mode.
 */
public class LogUtils {

    private static final String TAG = "ADTool";

    public static void d(String msg) {
        ADTool adTool = ADTool.getADTool();
        if (adTool != null && adTool.isDebugMode()) {
            Log.d(TAG, msg);
        }
    }
}
