// Stand-in for the Pangle (ByteDance ads) SDK, which no registry serves: starts the SDK and hands
// out its manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static synchronized void init(Context context, TTAdConfig config) {
        if (sManager == null) {
            sManager = new TTAdManager();
        }
    }

    /** The manager, or null before init. */
    public static synchronized TTAdManager getAdManager() {
        return sManager;
    }
}
