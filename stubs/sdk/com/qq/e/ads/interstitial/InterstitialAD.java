// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: the ad loads, shows and
// closes at once so the app's flow goes on; the listener hears onADReceive, then on show()
// onADOpened, onADExposure, onADClosed, each on the main thread.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private final String mPosId;
    private InterstitialADListener mListener;
    private boolean mDestroyed;

    public InterstitialAD(Activity activity, String appId, String posId) {
        mPosId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        mListener = listener;
    }

    /** Loads; an ad without a position id gets no ad (error 4001). */
    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(new AdError(4001, "no ad position id"));
                } else {
                    mListener.onADReceive();
                }
            }
        });
    }

    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onADOpened();
                mListener.onADExposure();
                mListener.onADClosed();
            }
        });
    }

    /** Closes the download confirmation that a clicked app ad opens; the stand-in opens none. */
    public void closePopupWindow() {
    }

    /** After this the ad reports nothing more. */
    public void destroy() {
        mDestroyed = true;
    }

    private void post(final Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    callbacks.run();
                }
            }
        });
    }
}
