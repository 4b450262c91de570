/*
 * Shows reward and full-screen video ads from whichever ad network comes first in a configured,
 * ordered source list, and maps each network's own listener events onto one ArkVideoCallbacks. The
 * entry points either check a VideoAdsUtils gate first or skip it. Each then records a "total"
 * request with AnalysisUtils and reads the ADConfig for its ad type. showReward and
 * showInterstitial work only on the head of the list. When a ttad or ksad load fails, they remove
 * the head and call themselves again with the shorter list, so sources are tried strictly in list
 * order. Loaded ad objects are kept in fields so the asynchronous SDK listeners can reach and show
 * them.
 */
package com.quarivik.adkit.polymers.polymer.wrapper;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quarivik.adkit.basics.configs.ADConfig;
import com.quarivik.adkit.basics.utils.AnalysisUtils;
import com.quarivik.adkit.basics.utils.LogUtils;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;
import com.quarivik.adkit.polymers.polymer.utils.UmengEvent;
import com.quarivik.adkit.polymers.polymer.utils.VideoAdsUtils;
import com.quarivik.adkit.polymers.polymer.utils.VwpResDialog;
import com.quarivik.adkit.polymers.ttad.config.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsFullScreenVideoAd;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Each request overwrites the ad fields below, so after several requests they hold only the
 * objects from the latest request of each kind.
 */
public class VideoWrapperImpl extends VideoWrapper {

    //激励视频单例
    private TTAdNative mTTRewardAdNative;

    //插屏广告单例
    private TTAdNative mTTFullAdNative;

    /**
     * The gdt interstitial used by showInterstitial. Each gdt full-screen request closes and
     * destroys the previous one before building a new one, so no more than one is held here at a
     * time.
     */
    private InterstitialAD iad;


    /**
     * Set in onRewardVideoAdLoad just before its interaction listener is attached and the ad is
     * shown.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Set in onFullScreenVideoAdLoad just before its interaction listener is attached and the ad
     * is shown.
     */
    private TTFullScreenVideoAd ttFullAd;

    /**
     * Kept as a field because the listener passed to the RewardVideoAD constructor must call
     * showAD on that same object. Java does not let a local variable be read inside its own
     * initialiser, so a local could not be used here.
     */
    private RewardVideoAD rewardVideoAD;

    /**
     * 加载激励视频  内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    @Override
    public void loadRewardVideo(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // When the gate refuses, the caller gets onAdClose at once and no ad is requested. A
        // waiting screen can therefore carry on exactly as if an ad had been dismissed.
        if (VideoAdsUtils.isShowReward()) {
            // Loading is asynchronous, so the "total" record below is written as soon as the
            // request starts, whether or not any source later succeeds.
            initRewardVideo(activity, arkVideoCallbacks);
            //记录
            AnalysisUtils.record(activity, REWARD_VIDEO, "total", AnalysisUtils.Get);
        } else {
            // The callbacks object may be null. Every call on it in this class is guarded the same
            // way, so passing null simply suppresses all notifications.
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
        }
    }

    /**
     * 直接加载激励视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    @Override
    protected void loadRewardVideoDirect(Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // Same as loadRewardVideo but without the isShowReward gate. The request is always made
        // and always counted.
        initRewardVideo(activity, arkVideoCallbacks);
        //记录
        AnalysisUtils.record(activity, REWARD_VIDEO, "total", AnalysisUtils.Get);
    }

    /**
     * 弹窗确认后加载激励视频 内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    @Override
    protected void loadRewardVideoWithPop(final Activity activity, final ArkVideoCallbacks arkVideoCallbacks) {
        // The gate is checked before the dialog is built, so when rewards are not allowed no
        // dialog appears and the caller only sees onAdClose.
        if (VideoAdsUtils.isShowReward()) {
            // The dialog's listener chooses between the two outcomes: confirming starts the normal
            // reward flow, and closing ends it without any request.
            VwpResDialog vwpResDialog = new VwpResDialog();
            vwpResDialog.setVwpUnlockListener(new VwpResDialog.VwpUnlockListener() {
                @Override
                public void unClick() {
                    // The play event is logged before the load starts, so it counts confirmations
                    // rather than successful shows.
                    UmengEvent.onEvent(activity, "ad_rewardvideo_play");
                    initRewardVideo(activity, arkVideoCallbacks);
                    //记录
                    AnalysisUtils.record(activity, REWARD_VIDEO, "total", AnalysisUtils.Get);
                }

                @Override
                public void close() {
                    // Declining is reported to the caller with the same onAdClose as a refused
                    // gate, so the caller cannot tell the two apart.
                    UmengEvent.onEvent(activity, "ad_rewardvideo_turnoff");
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onAdClose();
                    }
                }
            });
            // The dialog is shown through the platform FragmentManager from
            // Activity.getFragmentManager, under the tag "reward".
            vwpResDialog.show(activity.getFragmentManager(), "reward");
        } else {
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
        }
    }

    /**
     * 加载全屏视频 内含广告管控
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    @Override
    public void loadFullVideo(final Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // Full-screen counterpart of loadRewardVideo, gated by isShowInterVideo instead of
        // isShowReward.
        if (VideoAdsUtils.isShowInterVideo()) {
            initFullVideo(activity, arkVideoCallbacks);
            //记录
            AnalysisUtils.record(activity, FULL_VIDEO, "total", AnalysisUtils.Get);
        } else {
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
        }
    }

    /**
     * 直接加载全屏视频
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    @Override
    protected void loadFullVideoDirect(Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // Same as loadFullVideo but without the isShowInterVideo gate.
        initFullVideo(activity, arkVideoCallbacks);
        //记录
        AnalysisUtils.record(activity, FULL_VIDEO, "total", AnalysisUtils.Get);
    }

    /**
     * 加载激励视频 初始化
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    private void initRewardVideo(Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        ADConfig adConfig = getConfig(REWARD_VIDEO);
        // showReward tries only the first listed source. A ttad or ksad load error drops it and
        // retries with the rest. Example: [ttad, gdt] with ttad failing becomes [gdt], and gdt is
        // tried next.
        showReward(activity, adConfig, adConfig.getSortList(), arkVideoCallbacks);
    }


    /**
     * 加载全屏视频 初始化
     *
     * @param activity
     * @param arkVideoCallbacks
     */
    public void initFullVideo(Activity activity, ArkVideoCallbacks arkVideoCallbacks) {
        // The list object handed on here is the same one that failing ttad or ksad sources are
        // removed from during the retries.
        ADConfig adConfig = getConfig(FULL_VIDEO);
        showInterstitial(activity, adConfig, adConfig.getSortList(), arkVideoCallbacks);
    }

    /**
     * 广告顺序读取加载回调
     *
     * @param activity
     * @param adConfig
     * @param ADSSortList
     * @param arkVideoCallbacks
     */
    private void showReward(final Activity activity, final ADConfig adConfig, final List<String> ADSSortList, final ArkVideoCallbacks arkVideoCallbacks) {

        //判断是否拉完全部广告
        if (ADSSortList.isEmpty()) {
            // An empty list ends the flow with onAdClose. This happens when nothing is configured
            // or after every ttad or ksad attempt has failed.
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
            return;
        }
        //拿到 广告key
        final String adsSort = ADSSortList.get(0);
        //拿到广告的app id
        final String appKey = adConfig.getAppKey(adsSort);
        //拿到广告的 code id
        final String subKey = adConfig.getSubKey(adsSort);

        // Missing keys for the head source end the whole flow with onAdClose, without trying later
        // sources. For example, with [ttad, gdt] and no ttad subKey, gdt is never reached. The log
        // line is written only when callbacks are non-null.
        if (appKey == null || subKey == null) {
            if (arkVideoCallbacks != null) {
                LogUtils.d("检查全屏广告参数是否配置");
                arkVideoCallbacks.onAdClose();
            }

            return;
        }
        // hasAD is a config-wide switch checked after the head's keys, so a blocked config ends
        // the flow even when every source has keys.
        if (!adConfig.hasAD()) {
            LogUtils.d("广告被屏蔽");
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
            return;
        }

        // Source names are matched exactly. A name other than ttad, gdt or ksad matches none of
        // the branches below.
        if ("ttad".equals(adsSort)) {
            //TTInit
            TTAdManagerHolder.init(activity, appKey);
            // init must run before get, because get reads the manager that init sets up with this
            // source's appKey.
            final TTAdManager ttAdManager = TTAdManagerHolder.get();
            if (ttAdManager == null) {
                return;
            }
            // The permission check runs on every ttad request, before the ad native object is
            // created for this activity.
            ttAdManager.requestPermissionIfNecessary(activity);
            //创建TTAdNative对象
            mTTRewardAdNative = ttAdManager.createAdNative(activity);

            //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    //广告位id
                    .setCodeId(subKey.trim())
                    //支持深度链接
                    .setSupportDeepLink(true)
                    //广告希望被加载的图片尺寸，单位：px
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币") // 奖励的名称
                    .setRewardAmount(3) // 奖励的数量
                    .setUserID("1992")
                    .setMediaExtra("media_extra")// 用户自定义扩展数据
                    //竖屏播放
                    .setOrientation(1)
                    .build();
            // The result arrives later through this listener, so showReward has already returned
            // by the time the ad loads or fails.
            mTTRewardAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    //广告加载失败，尝试下一个广告源
                    if (arkVideoCallbacks != null) {
                        // Each failing source produces its own onLoadAdsError, and onAdClose
                        // follows once the list is empty. For example, [ttad, ksad] with both
                        // failing gives onLoadAdsError twice and then onAdClose.
                        arkVideoCallbacks.onLoadAdsError(message);
                    }
                    if (!ADSSortList.isEmpty()) {
                        //把第一个移出，反复加载，直到加载完
                        ADSSortList.remove(0);
                        showReward(activity, adConfig, ADSSortList, arkVideoCallbacks);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    // The interaction listener is attached before showRewardVideoAd is called, so
                    // onAdShow and the later events are not missed.
                    mttRewardVideoAd = ttRewardVideoAd;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            //展示回调
                            //记录
                            AnalysisUtils.record(activity, REWARD_VIDEO, "ttad", AnalysisUtils.ShowComplete);
                            // ShowComplete is recorded under the source name "ttad" when the ad is
                            // actually displayed, in addition to the "total" record made at
                            // request time.
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onAdShow();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            //关闭回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onAdClose();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            //视频播放完毕回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onVideoComplete();
                            }
                        }

                        // A playback error after a successful load is reported through
                        // onLoadAdsError with fixed text. Unlike a load error, it does not move on
                        // to the next source.
                        @Override
                        public void onVideoError() {
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onLoadAdsError("onVideoError");
                            }
                        }

                        // The network's verification flag, amount and name are passed through
                        // unchanged. gdt and ksad instead send fixed values.
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            //奖励验证回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onSkippedVideo();
                            }
                        }
                    });
                    //调用展示
                    mttRewardVideoAd.showRewardVideoAd(activity);
                }

                @Override
                public void onRewardVideoCached() {
                }
            });


        } else if ("gdt".equals(adsSort)) {
            // The request is created here and started by loadAD below. Showing waits for onADLoad.
            rewardVideoAD = new RewardVideoAD(activity, appKey, subKey, new RewardVideoADListener() {
                // The ad is shown as soon as it loads, without waiting for onVideoCached.
                @Override
                public void onADLoad() {
                    //广点通激励广告 加载完成后展示
                    rewardVideoAD.showAD();
                }

                @Override
                public void onVideoCached() {
                }

                // Records ShowComplete under "gdt" and tells the caller the ad is on screen.
                @Override
                public void onADShow() {
                    //广点通激励广告 开始展示
                    //记录
                    AnalysisUtils.record(activity, REWARD_VIDEO, "gdt", AnalysisUtils.ShowComplete);
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onAdShow();
                    }

                }

                @Override
                public void onADExpose() {
                }

                // gdt gives no amount or name here, so the caller receives the fixed values true,
                // 0 and "ok".
                @Override
                public void onReward() {
                    //广点通激励广告验证奖励
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onRewardVerify(true, 0, "ok");
                    }
                }

                @Override
                public void onADClick() {
                }

                // Passes the end of playback to the caller.
                @Override
                public void onVideoComplete() {
                    //广点通激励广告 视频播放完成
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onVideoComplete();
                    }
                }

                // Ends the flow for the caller when the gdt ad is dismissed.
                @Override
                public void onADClose() {
                    //广点通激励广告 广告关闭
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onAdClose();
                    }
                }

                @Override
                public void onError(AdError adError) {
                    //广点通激励广告加载失败
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onLoadAdsError(adError.getErrorMsg());
                    }
                }
            });

            rewardVideoAD.loadAD();
        } else if ("ksad".equals(adsSort)) {
            // The ksad subKey must be a decimal number. Long.parseLong throws
            // NumberFormatException for anything else, before any request is made.
            final AdScene adScene = new AdScene(Long.parseLong(subKey));
            KsAdSDK.getAdManager().loadRewardVideoAd(adScene, new IAdRequestManager.RewardVideoAdListener() {

                @Override
                public void onError(int code, String msg) {
                    // As with ttad, the caller hears the error and the next source is tried.
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onLoadAdsError(msg);
                    }
                    ADSSortList.remove(0);
                    showReward(activity, adConfig, ADSSortList, arkVideoCallbacks);
                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                    // Only the first returned ad is configured and shown. Any further ads in the
                    // list are ignored.
                    if ((list != null) && (list.size() > 0)) {
                        KsRewardVideoAd ksRewardVideoAd = list.get(0);
                        ksRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                            /***
                             * 关闭激励视频广告
                             */
                            @Override
                            public void onPageDismiss() {
                                // Dismissing the ksad page ends the flow with onAdClose, as
                                // closing does for the other networks.
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onAdClose();
                                }
                            }

                            /**
                             * 视频素材播放出错
                             * @param what
                             * @param extra
                             */
                            @Override
                            public void onVideoPlayError(int what, int extra) {

                                // Playback errors are reported with fixed text and, as with ttad,
                                // no other source is tried.
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onLoadAdsError("快手出错");
                                }

                            }

                            @Override
                            public void onVideoPlayEnd() {
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onVideoComplete();
                                }
                            }

                            /**
                             * 广告主实际获得奖励的回调
                             */
                            @Override
                            public void onRewardVerify() {
                                // ksad's verification has no arguments, so the same fixed values
                                // as gdt are sent: true, 0 and "ok".
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onRewardVerify(true, 0, "ok");
                                }
                            }

                            @Override
                            public void onAdClicked() {
                            }

                            /**
                             * 播放开始
                             */
                            @Override
                            public void onVideoPlayStart() {
                                //记录
                                AnalysisUtils.record(activity, REWARD_VIDEO, "ksad", AnalysisUtils.ShowComplete);
                            }
                        });

                        // Passing null shows the ad without extra display settings.
                        ksRewardVideoAd.showRewardVideoAd(activity, null);
                    }
                }

            });


        }
    }


    /**
     * Full-screen counterpart of showReward with the same list rules. An empty list, missing keys
     * or a blocked config end with onAdClose, and only ttad and ksad errors advance to the next
     * source. An unrecognised source name falls back to the native interstitial from ADTool instead
     * of being ignored.
     */
    private void showInterstitial(final Activity activity, final ADConfig adConfig, final List<String> ADSSortList, final ArkVideoCallbacks arkVideoCallbacks) {
        //判断是否拉完全部广告
        if (ADSSortList.isEmpty()) {
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
            return;
        }

        //拿到 广告key
        final String adsSort = ADSSortList.get(0);
        //拿到广告的app id
        final String appKey = adConfig.getAppKey(adsSort);
        //拿到广告的 code id
        final String subKey = adConfig.getSubKey(adsSort);


        // Same rule as in showReward: missing keys for the head source end the flow with
        // onAdClose, and later sources are not tried.
        if (appKey == null || subKey == null) {
            if (arkVideoCallbacks != null) {
                LogUtils.d("检查全屏广告参数是否配置");
                arkVideoCallbacks.onAdClose();
            }

            return;
        }
        // The config-wide block applies here too, and is checked only after the head source's keys
        // are present.
        if (!adConfig.hasAD()) {
            LogUtils.d("广告被屏蔽");
            if (arkVideoCallbacks != null) {
                arkVideoCallbacks.onAdClose();
            }
            return;
        }

        // Unlike the reward request, this ttad slot sets no reward name, amount, user id or media
        // extra. It only sets the code id, deep link support, image size and orientation.
        if ("ttad".equals(adsSort)) {
            //TTInit
            TTAdManagerHolder.init(activity, appKey);
            final TTAdManager ttAdManager = TTAdManagerHolder.get();
            if (ttAdManager == null) {
                return;
            }
            ttAdManager.requestPermissionIfNecessary(activity);

            //创建TTAdNative对象
            mTTFullAdNative = ttAdManager.createAdNative(activity);

            //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(subKey.trim()) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    //竖屏播放
                    .setOrientation(1)
                    .build();
            //请求广告，调用全屏视频异步请求接口
            mTTFullAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                // Mirrors the reward path: the failing source is reported, removed, and the next
                // one is tried recursively with the same callbacks.
                @Override
                public void onError(int code, String message) {
                    //广告加载失败，尝试下一个广告源
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onLoadAdsError(message);
                    }
                    if (!ADSSortList.isEmpty()) {
                        //把第一个移出，反复加载，直到加载完
                        ADSSortList.remove(0);
                        showInterstitial(activity, adConfig, ADSSortList, arkVideoCallbacks);
                    }
                }

                // Carries no @Override annotation but still implements the listener's load
                // callback. The ad is stored, wired and shown in that order.
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {

                    ttFullAd = ad;
                    ttFullAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        // Records ShowComplete under "ttad" for FULL_VIDEO when the ad appears,
                        // then forwards onAdShow.
                        @Override
                        public void onAdShow() {
                            //记录
                            //展示回调
                            AnalysisUtils.record(activity, FULL_VIDEO, "ttad", AnalysisUtils.ShowComplete);
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onAdShow();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            //全屏视频关闭回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onAdClose();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            //全屏视频播放完毕回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onVideoComplete();
                            }
                        }

                        // Skipping is forwarded separately from closing, so the caller may receive
                        // onSkippedVideo and then onAdClose.
                        @Override
                        public void onSkippedVideo() {
                            //全屏视频跳过回调
                            if (arkVideoCallbacks != null) {
                                arkVideoCallbacks.onSkippedVideo();
                            }
                        }
                    });
                    // Shown as soon as the ad loads, without waiting for onFullScreenVideoCached.
                    ttFullAd.showFullScreenVideoAd(activity);
                }

                @Override
                public void onFullScreenVideoCached() {
                    //全屏视频素材加载完成回调
                }
            });

        } else if ("gdt".equals(adsSort)) {
            // Any earlier gdt interstitial has its popup closed and is destroyed before the field
            // is cleared, so it is not left open when a new one replaces it.
            if (iad != null) {
                //关闭下载的确认弹窗
                iad.closePopupWindow();
                // 销毁广告
                iad.destroy();
                iad = null;
            }
            // The block above always leaves iad null, so this check always passes and every gdt
            // request builds a fresh InterstitialAD.
            if (iad == null) {
                iad = new InterstitialAD(activity, appKey, subKey);
            }

            // The listener is set before loadAD starts the request, so onADReceive cannot arrive
            // first.
            iad.setADListener(new InterstitialADListener() {

                // The interstitial is shown as soon as it is received. ShowComplete is recorded
                // right after show(), before onADOpened passes onAdShow to the caller.
                @Override
                public void onADReceive() {

                    Log.i("Logger", "onADReceive");
                    //记录
                    iad.show();
                    AnalysisUtils.record(activity, FULL_VIDEO, "gdt", AnalysisUtils.ShowComplete);

                }

                // A gdt failure is passed to the caller as onLoadAdsError with the SDK's message.
                @Override
                public void onNoAD(AdError error) {
                    //请求广告失败回调
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onLoadAdsError(error.getErrorMsg());
                    }
                }

                @Override
                public void onADOpened() {
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onAdShow();
                    }
                }


                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLeftApplication() {
                    //广告离开应用回调
                }

                // Closing the gdt interstitial ends the flow for the caller.
                @Override
                public void onADClosed() {
                    //关闭插屏广告回调
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onAdClose();
                    }
                }

                @Override
                public void onADClicked() {
                    //用户点击回调
                }

            });
            iad.loadAD();
        } else if ("ksad".equals(adsSort)) {
            // Same numeric rule as the ksad reward path: a non-numeric subKey throws from
            // Long.parseLong before the request.
            final AdScene adScene = new AdScene(Long.parseLong(subKey));
            KsAdSDK.getAdManager().loadFullScreenVideoAd(adScene, new IAdRequestManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (arkVideoCallbacks != null) {
                        arkVideoCallbacks.onLoadAdsError(msg);
                    }
                    // The failing ksad entry is removed from the head, and the remaining sources
                    // are tried with the same callbacks.
                    ADSSortList.remove(0);
                    showInterstitial(activity, adConfig, ADSSortList, arkVideoCallbacks);
                }

                @Override
                public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                    // As in the reward path, only the first returned full-screen ad is used.
                    if ((list != null) && (list.size() > 0)) {
                        KsFullScreenVideoAd ksFullScreenVideoAd = list.get(0);
                        ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            /***
                             * 关闭全屏视频广告
                             */
                            @Override
                            public void onPageDismiss() {
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onAdClose();
                                }
                            }

                            /**
                             * 视频素材播放出错
                             * @param what
                             * @param extra
                             */
                            @Override
                            public void onVideoPlayError(int what, int extra) {

                            }

                            @Override
                            public void onVideoPlayEnd() {
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onVideoComplete();
                                }
                            }

                            @Override
                            public void onAdClicked() {
                            }

                            // In this full-screen path, the start of playback both records
                            // ShowComplete under "ksad" and sends onAdShow to the caller.
                            @Override
                            public void onVideoPlayStart() {
                                //记录
                                AnalysisUtils.record(activity, FULL_VIDEO, "ksad", AnalysisUtils.ShowComplete);
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onAdShow();
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                if (arkVideoCallbacks != null) {
                                    arkVideoCallbacks.onSkippedVideo();
                                }
                            }
                        });

                        // Null display options, matching the ksad reward call.
                        ksFullScreenVideoAd.showFullScreenVideoAd(activity, null);


                    }
                }

            });

        } else {
            //其他广告源走原生插屏
            ADTool.getADTool().getManager().getNativeWrapper().loadInterstitial(activity);
        }
    }

}
