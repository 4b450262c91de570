/*
 * Decides when interstitial and reward video ads may be shown, combining server config from
 * ConfigMapLoader's response map with counters and timestamps kept in PrefUtil. isShowInterVideo
 * throttles interstitials by a configured number of seconds since the last one shown.
 * isShowRewardVideo passes one call in every count+1 once its counter exists, and showRewardVideo
 * adds a 500 ms repeat-tap guard before showing a VwpResDialog whose buttons are forwarded to the
 * caller's AdDialogListener. VIP users get false from both checks.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.VwpResDialog;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoader;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ShowVideoAdsUtils {
    private static final long OneDay = 1000L * 60 * 60 * 24;
    private static final String ShowVideoKey = "ShowVideoAdsUtilsKey";
    private static final String OncreateVideoKey = "OncreateVideoKey";
    private static final String AD_FULL_VIDEO = "pos_ad_interstitial_android";
    private static final String AD_REWARD_VIDEO = "pos_ad_rewardvideo_android";
    private static final String FirstShowInterVideo = "pf_first_show_intervideo";
    private static final String ForcerewardvideoCount = "pod_ad_rewardvideo_force_android";
    private static final String RewardVideoText = "pos_ad_rewardvideo_text_android";
    private static final String RewardVideoDuration = "rewardvideoduration";

    public static String getRewardVideoDialogText() {
        return getConfig().get(RewardVideoText);
    }

    /**
     * 是否开启强制浏览视频
     */
    public static boolean isForceRewardDialog() {
        // Boolean.parseBoolean accepts "true" in any case; a missing key gives false.
        return Boolean.parseBoolean(getConfig().get(ForcerewardvideoCount));
    }


    public static boolean isShowInterVideo(Context context) {
        // vip不显示
        if (Const.PARAMS.IS_VIP) {
            return false;
        }
        // Boolean.valueOf(null) is false, so a missing enable key keeps interstitials off.
        boolean isOpend = Boolean.valueOf(getConfig().get("pos_ad_interstitial_enable_android"));
        String timeSpace = getConfig().get("pos_ad_interstitial_duration_android");
        // 开关
        if (!isOpend) {
            return false;
        }
        // A stored 0 means no interstitial has been recorded yet, so the first eligible call shows
        // one and starts the clock.
        long value = PrefUtil.getLong(context, ShowVideoKey, 0);
        long now = System.currentTimeMillis();
        if (value == 0) {
            // 当前时间作为首次记录
            PrefUtil.putLong(context, ShowVideoKey, now);
            return true;
        } else if (timeSpace == null) {
            return false;
        } else if (now - value > Integer.parseInt(timeSpace) * 1000L) {
            PrefUtil.putLong(context, ShowVideoKey, now);
            return true;
        }

        return false;
    }

    /**
     * 是否展示激励广告
     */
    private static boolean isShowRewardVideo(Context context) {
        // vip不显示
        if (Const.PARAMS.IS_VIP) {
            return false;
        }
        String rewardVideoCount = getConfig().get("pos_ad_rewardvideo_count_android");
        if (rewardVideoCount == null) return false;
        // Worked example with count 3: the very first call only stores 0; the next calls store 1,
        // 2 and 3 and return false; the call after that sees 3, resets to 0 and returns true. From
        // then on, every fourth call returns true.
        int countValue = Integer.parseInt(rewardVideoCount);
        int clickValue = PrefUtil.getInt(context, OncreateVideoKey, -1);
        if (clickValue == -1) {
            PrefUtil.putInt(context, OncreateVideoKey, 0);
            return false;
        } else if (clickValue < countValue) {
            PrefUtil.putInt(context, OncreateVideoKey, ++clickValue);
            return false;
        } else {
            PrefUtil.putInt(context, OncreateVideoKey, 0);
            return true;
        }
    }

    public static Map<String, String> getConfig() {
        return ConfigMapLoader.getInstance().getResponseMap();
    }

    public interface AdDialogListener {
        void onShowVideo();

        void onClose();
    }

    public static void showRewardVideo(final FragmentActivity activity, final AdDialogListener adDialogListener) {
        // The counter check runs first and updates its stored count even when the tap guard below
        // then returns early; in every early return the listener gets onClose at once.
        if (!isShowRewardVideo(activity)) {
            adDialogListener.onClose();
            return;
        }
        long nowDuration = System.currentTimeMillis();
        // The last-accepted stamp is stored in preferences, so the 500 ms window also spans
        // separate calls from different screens.
        long duration = PrefUtil.getLong(activity, RewardVideoDuration, 0);
        if (duration == 0) {
            PrefUtil.putLong(activity, RewardVideoDuration, nowDuration);
        } else {
            if ((nowDuration - duration) > 500) {// 判断当前时间戳和上一次是否大于0.5秒
                PrefUtil.putLong(activity, RewardVideoDuration, nowDuration);
            } else {// 快速点击
                adDialogListener.onClose();
                return;
            }
        }
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
        final VwpResDialog dialog = new VwpResDialog();
        // unClick is forwarded as onShowVideo and close as onClose.
        dialog.setVwpUnlockListener(new VwpResDialog.VwpUnlockListener() {
            @Override
            public void unClick() {
                adDialogListener.onShowVideo();
            }

            @Override
            public void close() {
                adDialogListener.onClose();
            }
        });
        dialog.show(activityRef.get().getSupportFragmentManager(), "showDialog");
    }
}
