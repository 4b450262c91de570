// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: the video loads, plays to the
// end and closes at once so the app's flow goes on; the listener hears onADLoad, onVideoCached,
// then on showAD() onADShow, onADExpose, onReward, onVideoComplete, onADClose, on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String mPosId;
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    /** Loads; an ad without a position id gets onError (4001). */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPosId)) {
                    mListener.onError(new AdError(4001, "no ad position id"));
                    return;
                }
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public void showAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
                mListener.onADExpose();
                mListener.onReward();
                mListener.onVideoComplete();
                mListener.onADClose();
            }
        });
    }
}
