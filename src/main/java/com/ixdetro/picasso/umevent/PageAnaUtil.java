package com.ixdetro.picasso.umevent;

import android.content.Context;

import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * Counts clicks on page entries (tabs, menus, detail buttons) as analytics events.
 */
public class PageAnaUtil {

    /**
     * One count of the event named key.
     */
    public static void handleCount(Context context, String key) {
        AnalysisUtil.event(key);
    }

    /**
     * One count of a detail-page action, with the category of the item it was done on.
     */
    public static void handleDetail(Context context, String key, String category) {
        AnalysisUtil.event(key, category);
    }
}
