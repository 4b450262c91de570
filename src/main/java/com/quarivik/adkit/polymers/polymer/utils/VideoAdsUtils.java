package com.quarivik.adkit.polymers.polymer.utils;

import com.quarivik.adkit.polymers.polymer.wrapper.BaseConfig;

/**
 * The kit's video ad control: a gated video is offered only while its position is open.
 */
public class VideoAdsUtils {

    public static boolean isShowReward() {
        return BaseConfig.getConfig(BaseConfig.REWARD_VIDEO).hasAD();
    }

    public static boolean isShowInterVideo() {
        return BaseConfig.getConfig(BaseConfig.FULL_VIDEO).hasAD();
    }
}
