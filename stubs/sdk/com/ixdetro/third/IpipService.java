// Stand-in for the IP-location lookup service, which can't be had: every lookup completes, on the
// main thread, with the error that there is no answer.
package com.ixdetro.third;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IpipService {

    public interface OnCompleteListener {
        /** error is null when the location was found. */
        void onComplete(String error);
    }

    public static void start(Context context, final OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("IP location unknown: no lookup service");
            }
        });
    }
}
