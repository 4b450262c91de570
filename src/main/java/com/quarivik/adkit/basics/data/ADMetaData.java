/*
 * Three paths build an ad view and pass it to show, which clears the ad views drawn in the
 * container before, adds the new view at the given size, makes the container visible and records a
 * show: render, renderBanner and renderFloat. The interstitial path works through callbacks
 * instead: it loads, shows when the ad arrives, records on exposure and destroys the ad on close.
 * Sizes come from ADTool, so ADTool must be initialized before render or renderBanner runs.
 */
package com.quarivik.adkit.basics.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.quarivik.adkit.basics.utils.AnalysisUtils;
import com.quarivik.adkit.basics.utils.LogUtils;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.wrapper.BaseConfig;

/**
 * One ad of one position from one source, ready to draw: the source's ad view goes into a
 * container (replacing the ad views drawn there before, which are destroyed), or its interstitial
 * pops up. Each show is recorded.
 */
public class ADMetaData {

    /**
     * Picks the size in render by comparison with the BaseConfig ids, and goes into every
     * analytics record.
     */
    private final int mId;
    private final String mSource;
    /**
     * The app key and sub key are read only by the interstitial path.
     */
    private final String mAppKey;
    private final String mSubKey;

    public ADMetaData(int id, String source, String appKey, String subKey) {
        mId = id;
        mSource = source;
        mAppKey = appKey;
        mSubKey = subKey;
    }

    /**
     * A native ad at the kit's native size ("up" ads at their own width and height); other
     * positions, e.g. the splash, fill the container.
     */
    public void render(Activity activity, ViewGroup expressContainer) {
        ADTool adTool = ADTool.getADTool();
        // Any id other than NATIVE and NATIVE_UP keeps both sides at MATCH_PARENT.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mId == BaseConfig.NATIVE) {
            // The configured width is in dp. At density 2, a width of 300 becomes 600 px.
            width = dp(activity, adTool.getTtadNativeWidth());
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (mId == BaseConfig.NATIVE_UP) {
            width = dp(activity, adTool.getTtadUpNativeWidth());
            height = dp(activity, adTool.getTtadUpNativeHeight());
        }
        show(activity, expressContainer, new NativeExpressADView(activity), width, height);
    }

    public void renderBanner(Activity activity, ViewGroup expressContainer) {
        show(activity, expressContainer, new BannerView(activity),
                dp(activity, ADTool.getADTool().getTtadBannerWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void renderFloat(Activity activity, ViewGroup expressContainer) {
        show(activity, expressContainer, new NativeExpressADView(activity),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Loads the interstitial and shows it once received.
     */
    public void renderInterstitialView(final Activity activity) {
        // A new interstitial is built on every call.
        final InterstitialAD iad = new InterstitialAD(activity, mAppKey, mSubKey);
        iad.setADListener(new InterstitialADListener() {
            @Override
            public void onADReceive() {
                // The ad is shown only from this callback, once it has been received.
                iad.show();
            }

            @Override
            public void onNoAD(AdError error) {
                LogUtils.d("interstitial " + mId + ": " + error.getErrorMsg());
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
                // Here the show is recorded on the source's exposure callback, not when the load
                // is asked for.
                AnalysisUtils.record(activity, mId, mSource, AnalysisUtils.ShowComplete);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                // The closed interstitial is destroyed. A later show needs another call.
                iad.destroy();
            }

            @Override
            public void onADClicked() {
            }
        });
        // Loading starts only after the listener is in place, and the rest happens in its
        // callbacks.
        iad.loadAD();
    }

    /**
     * A gdt ad pops up as its interstitial.
     */
    public void renderPopWindow(Activity activity) {
        renderInterstitialView(activity);
    }

    private void show(Activity activity, ViewGroup container, View adView, int width, int height) {
        // The loop runs backwards so that removeViewAt does not shift the children still to be
        // visited. Views that are not ad views stay in place.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof NativeExpressADView) {
                ((NativeExpressADView) child).destroy();
                container.removeViewAt(i);
            } else if (child instanceof BannerView) {
                ((BannerView) child).destroy();
                container.removeViewAt(i);
            }
        }
        // The new view is added after the cleanup, so the loop above never destroys it.
        container.addView(adView, new ViewGroup.LayoutParams(width, height));
        container.setVisibility(View.VISIBLE);
        // The show is recorded when the view is added, not when the source reports it seen.
        AnalysisUtils.record(activity, mId, mSource, AnalysisUtils.ShowComplete);
    }

    private static int dp(Activity activity, int dp) {
        // The cast truncates: 101 dp at density 1.5 is 151.5, which gives 151 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
