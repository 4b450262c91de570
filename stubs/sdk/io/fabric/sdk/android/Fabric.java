// Stand-in for Fabric, which no registry serves: it only remembers that it was started.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static boolean sInitialized;

    public static synchronized void with(Context context, Crashlytics kit) {
        sInitialized = true;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }
}
