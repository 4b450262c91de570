// Stand-in for Crashlytics, which no registry serves: there is no crash-report service; a logged
// exception goes to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
