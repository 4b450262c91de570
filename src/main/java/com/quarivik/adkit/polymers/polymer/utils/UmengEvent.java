package com.quarivik.adkit.polymers.polymer.utils;

import android.app.Activity;

import com.ixdetro.analysis.IxdetroAnalysis;

/**
 * The kit's Umeng events, sent as the app's analytics events (no Umeng analytics SDK here).
 */
public class UmengEvent {

    public static void onEvent(Activity activity, String eventId) {
        IxdetroAnalysis.init(activity);
        IxdetroAnalysis.event(eventId, null);
    }
}
