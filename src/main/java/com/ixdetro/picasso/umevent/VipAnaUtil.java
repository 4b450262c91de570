package com.ixdetro.picasso.umevent;

import android.content.Context;

import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * Analytics events of the VIP purchase page: which plan was picked and how each payment went.
 */
public class VipAnaUtil {

    /**
     * How long the price page took to load, in milliseconds.
     */
    public static void anaVipDuration(Context context, int duration) {
        AnalysisUtil.event("vip_price_duration", String.valueOf(duration));
    }

    public static void buy7day(Context context) {
        AnalysisUtil.event("vip_buy_7day");
    }

    public static void buy1month(Context context) {
        AnalysisUtil.event("vip_buy_1month");
    }

    public static void buy6month(Context context) {
        AnalysisUtil.event("vip_buy_6month");
    }

    public static void buy1year(Context context) {
        AnalysisUtil.event("vip_buy_1year");
    }

    public static void buyDanDanCoinSuccess(Context context) {
        AnalysisUtil.event("vip_coin_success");
    }

    /** The Alipay button was pressed */
    public static void buyAliPay(Context context) {
        AnalysisUtil.event("vip_alipay");
    }

    /** The Alipay payment was handed to Alipay */
    public static void buyAliPayLogin(Context context) {
        AnalysisUtil.event("vip_alipay_login");
    }

    public static void buyAliPaySuccess(Context context) {
        AnalysisUtil.event("vip_alipay_success");
    }

    public static void buyAliPayFail(Context context) {
        AnalysisUtil.event("vip_alipay_fail");
    }

    /** The WeChat payment was handed to WeChat */
    public static void buyWechatLogin(Context context) {
        AnalysisUtil.event("vip_wechat_login");
    }

    public static void buyWechatSuccess(Context context) {
        AnalysisUtil.event("vip_wechat_success");
    }

    /** The WeChat payment failed or was cancelled */
    public static void buyWechatFail(Context context) {
        AnalysisUtil.event("vip_wechat_fail");
    }
}
