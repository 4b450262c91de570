// Stand-in for the Kwad (Kuaishou ads) SDK, which no registry serves: the video plays to the end
// and closes at once so the app's flow goes on; the listener hears onVideoPlayStart,
// onVideoPlayEnd, onRewardVerify, onPageDismiss, on the main thread.
package com.kwad.sdk.export.i;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener mListener;

    KsRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** playConfig sets sound and orientation of the player; the app passes none. */
    public void showRewardVideoAd(Activity activity, Object playConfig) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onVideoPlayStart();
                mListener.onVideoPlayEnd();
                mListener.onRewardVerify();
                mListener.onPageDismiss();
            }
        });
    }
}
