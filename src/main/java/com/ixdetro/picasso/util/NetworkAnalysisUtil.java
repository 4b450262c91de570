/*
 * Supports diagnosing network problems. getIpDns fetches a diagnostic page and then the address
 * embedded in it. Two reporters each send at most one network-exception event per setting of their
 * public flag. The flags start false and are only cleared here, so other code must set them to
 * true before any report goes out.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.analysis.AnalysisDebug;
import com.ixdetro.util.NetUtil;

/**
 * 网络统计分析，线上问题排查.
 */

public class NetworkAnalysisUtil {

    public static boolean IS_FIRST_CDN_EXCEPTION;
    public static boolean IS_FIRST_SERVICE_EXCEPTION;

    private static final String CDN_URL = "img.cdn.example";
    private static final String SERVICE_URL = "service.api.example";
    private static final String IP_DNS_URL = "http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php";
    private static final String IP_DNS_URL_PRE_TAG = "src=\"";
    private static final String IP_DNS_URL_END_TAG = "\"";


    public static String getIpDns(Context context) {
        String dns = "";
        try {
            //获取url
            String url = NetUtil.requestData(context, IP_DNS_URL);
            //提取内容
            String ipUrl = "";
            // Takes the text between src=" and the next double quote after it; for a page holding
            // <script src="X"> this yields X. If either tag is missing, ipUrl stays empty, no
            // second request is made and the result is an empty string, as it is after any
            // exception.
            int preIndex = url.indexOf(IP_DNS_URL_PRE_TAG);
            if (preIndex != -1) {
                int endIndex = url.indexOf(IP_DNS_URL_END_TAG, preIndex + IP_DNS_URL_PRE_TAG.length());
                if (endIndex != -1) {
                    ipUrl = url.substring(preIndex + IP_DNS_URL_PRE_TAG.length(), endIndex);
                }
            }
            //获取url的内容
            if (!TextUtils.isEmpty(ipUrl)) {
                dns = NetUtil.requestData(context, ipUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dns;
    }

    /**
     * cdn
     */
    public static boolean imageNetworkExcetion(Context context, String url, int exCode, String sdCard) {
        boolean log = false;
        // Returns true only when this call sent the event. Clearing the flag first means later
        // failures go unreported until the flag is set again.
        if (IS_FIRST_CDN_EXCEPTION) {
            IS_FIRST_CDN_EXCEPTION = false;
            AnalysisDebug.sendNetworkException(context, "image_load_e", url, exCode, sdCard);
            log = true;
        }
        return log;
    }

    /**
     * service
     */
    public static boolean serviceNetworkExcetion(Context context, String url, int exCode, String sdCard) {
        boolean log = false;
        // Follows the same one-shot rule as the image reporter, with its own flag and event name.
        if (IS_FIRST_SERVICE_EXCEPTION) {
            IS_FIRST_SERVICE_EXCEPTION = false;
            AnalysisDebug.sendNetworkException(context, "service_load_e", url, exCode, sdCard);
            log = true;
        }
        return log;
    }
}
