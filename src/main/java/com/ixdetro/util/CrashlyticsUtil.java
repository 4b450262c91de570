/*
 * Wraps crash reporting so that neither reporting an exception nor starting the reporter throws to
 * the caller; any Exception or Error is only printed. startCrashlytic sets up Fabric with
 * Crashlytics, and skips this when Fabric is already initialized.
 */
package com.ixdetro.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsUtil {

    public static void logException(Throwable exception) {
        try {
            Crashlytics.logException(exception);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    public static void startCrashlytic(Context context) {
        try {
            if (!Fabric.isInitialized()) {
                Fabric.with(context, new Crashlytics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
