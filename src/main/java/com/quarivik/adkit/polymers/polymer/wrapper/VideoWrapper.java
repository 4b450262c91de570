package com.quarivik.adkit.polymers.polymer.wrapper;

import android.app.Activity;

import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;

/**
 * Public entry points for reward and full-screen video. Each public method forwards unchanged to
 * one protected hook, so the subclass decides whether a call is gated, shown behind a confirmation
 * dialog or loaded directly.
 */
public abstract class VideoWrapper extends BaseConfig {


    /**
     * 加载激励视频  内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void loadReward(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        loadRewardVideo(activity, arkVideoCallbacks);
    }


    /**
     * 直接加载激励视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void loadRewardDirect(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // The Direct variants forward to their own hooks, so an implementation can load without
        // the check it applies in loadReward and loadFull.
        loadRewardVideoDirect(activity, arkVideoCallbacks);
    }

    /**
     * 弹窗激励视频 内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void loadRewardWithPop(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        loadRewardVideoWithPop(activity, arkVideoCallbacks);
    }

    /**
     * 加载全屏视频  内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void loadFull(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        loadFullVideo(activity, arkVideoCallbacks);
    }

    /**
     * 直接加载全屏视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void loadFullDirect(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        loadFullVideoDirect(activity, arkVideoCallbacks);
    }


    /**
     * 加载激励视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    protected abstract void loadRewardVideo(final Activity activity, ArkVideoCallbacks arkVideoCallbacks);

    /**
     * 直接加载激励视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    protected abstract void loadRewardVideoDirect(final Activity activity, ArkVideoCallbacks arkVideoCallbacks);

    /**
     * 弹窗激励视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    protected abstract void loadRewardVideoWithPop(final Activity activity, ArkVideoCallbacks arkVideoCallbacks);

    /**
     * 加载全屏视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    protected abstract void loadFullVideo(final Activity activity, ArkVideoCallbacks arkVideoCallbacks);

    /**
     * 直接加载全屏视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    protected abstract void loadFullVideoDirect(final Activity activity, ArkVideoCallbacks arkVideoCallbacks);

}
