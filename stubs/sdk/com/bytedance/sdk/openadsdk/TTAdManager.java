// Stand-in for the Pangle (ByteDance ads) SDK, which no registry serves: makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** Pangle asks for phone-state and location here; the stand-in needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
