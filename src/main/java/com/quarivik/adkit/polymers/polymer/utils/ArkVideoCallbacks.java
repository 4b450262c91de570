package com.quarivik.adkit.polymers.polymer.utils;

/**
 * Hears how a reward or full-screen video goes. onAdClose always ends a flow, also when no ad
 * could be shown.
 */
public interface ArkVideoCallbacks {

    void onAdShow();

    void onVideoComplete();

    void onSkippedVideo();

    void onLoadAdsError(String msg);

    void onAdClose();

    /**
     * The source confirmed the reward.
     */
    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
}
