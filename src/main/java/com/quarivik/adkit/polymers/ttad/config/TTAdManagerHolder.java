package com.quarivik.adkit.polymers.ttad.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts Pangle with the configured app id and hands out its manager.
 */
public class TTAdManagerHolder {

    public static void init(Context context, String appId) {
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId(appId).build());
    }

    /**
     * Null before init.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
