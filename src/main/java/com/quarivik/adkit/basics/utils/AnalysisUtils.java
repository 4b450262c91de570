package com.quarivik.adkit.basics.utils;

import android.app.Activity;

import com.ixdetro.analysis.IxdetroAnalysis;

/**
 * Records the kit's ad requests and shows as analytics events "adkit_get" / "adkit_show", with
 * the position id and the source as arguments.
 */
public class AnalysisUtils {

    /** An ad was asked for. */
    public static final String Get = "get";
    /** An ad was shown. */
    public static final String ShowComplete = "show";

    public static void record(Activity activity, int id, String source, String what) {
        IxdetroAnalysis.init(activity);
        IxdetroAnalysis.event("adkit_" + what, null, null, new String[]{String.valueOf(id), source});
    }
}
