package com.ixdetro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: each is shown on the main thread.
 * showToast and showLongTimeToast keep one toast on screen, a new text replacing the one showing;
 * the "general" forms queue a toast of their own each time.
 */
public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, true);
    }

    public static void showLongTimeToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, true);
    }

    public static void showGeneralToast(Context context, int resId) {
        showGeneralToast(context, context.getString(resId));
    }

    public static void showGeneralToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showGeneralToastLongTime(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, false);
    }

    private static void show(final Context context, final String text, final int duration, final boolean replace) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                if (replace) {
                    if (sToast != null) {
                        sToast.cancel();
                    }
                    sToast = toast;
                }
                toast.show();
            }
        });
    }
}
