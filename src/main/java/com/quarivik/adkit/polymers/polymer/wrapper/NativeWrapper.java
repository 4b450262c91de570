package com.quarivik.adkit.polymers.polymer.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.quarivik.adkit.basics.configs.ADConfig;
import com.quarivik.adkit.basics.data.ADMetaData;
import com.quarivik.adkit.basics.utils.AnalysisUtils;

/**
 * Native, banner, float and interstitial ads. The two-argument forms look up their position's ad
 * (getAdData) and hand it to the three-argument forms, which draw it; with no ad they draw
 * nothing.
 */
public abstract class NativeWrapper extends BaseConfig {

    /**
     * The position's ad, from its gdt source (the one source with native, banner and interstitial
     * views here); null when the position is closed or lists no configured gdt source.
     */
    public ADMetaData getAdData(Activity activity, int id) {
        ADConfig adConfig = getConfig(id);
        String appKey = adConfig.getAppKey("gdt");
        String subKey = adConfig.getSubKey("gdt");
        if (!adConfig.hasAD() || !adConfig.getSortList().contains("gdt") || appKey == null || subKey == null) {
            return null;
        }
        AnalysisUtils.record(activity, id, "gdt", AnalysisUtils.Get);
        return new ADMetaData(id, "gdt", appKey, subKey);
    }

    /**
     * 信息流广告
     */
    public void loadNativeView(Activity activity, ViewGroup expressContainer) {
        loadNativeView(activity, expressContainer, getAdData(activity, NATIVE));
    }

    /**
     * 竖版信息流广告
     */
    public void loadNativeUpView(Activity activity, ViewGroup expressContainer) {
        loadNativeView(activity, expressContainer, getAdData(activity, NATIVE_UP));
    }

    /**
     * 横幅广告
     */
    public void loadBannerView(Activity activity, ViewGroup expressContainer) {
        loadBannerView(activity, expressContainer, getAdData(activity, BANNER));
    }

    /**
     * 悬浮广告
     */
    public void loadFloatView(Activity activity, ViewGroup expressContainer) {
        loadFloatView(activity, expressContainer, getAdData(activity, FLOAT));
    }

    /**
     * 插屏广告
     */
    public void loadInterstitial(Activity activity) {
        loadInterstitialView(activity, getAdData(activity, INTERSTITIAL));
    }

    public abstract void loadNativeView(Activity activity, ViewGroup expressContainer, ADMetaData provider);

    public abstract void loadBannerView(Activity activity, ViewGroup expressContainer, ADMetaData provider);

    public abstract void loadFloatView(Activity activity, ViewGroup expressContainer, ADMetaData provider);

    public abstract void loadInterstitialView(Activity activity, ADMetaData provider);

    public abstract void loadPopWindow(Activity activity, ADMetaData provider);
}
