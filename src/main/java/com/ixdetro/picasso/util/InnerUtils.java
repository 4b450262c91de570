/*
 * Collects small app-internal helpers that read this app's own metadata: a short language code
 * from the current locale, the version name, a distribution channel from manifest meta-data, a
 * local config broadcast, and a lowercase hex MD5 digest. The methods share no state. Each reads
 * only the Context or argument it is given. getChannel builds on getUMChannel, and encode32MD5
 * builds on toHexString32.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * APP内部调用的一些工具.
 */

public class InnerUtils {

    @NonNull
    static String getLanguage(@NonNull Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            String key = locale.getLanguage() + "-" + locale.getCountry();
            if (key.startsWith("zh-")) {
                if (key.startsWith("zh-CN")) {
                    return "CN";
                } else {
                    return "CT";
                }
            }
            if (key.startsWith("fr-")) {
                return "FR";
            }
            if (key.startsWith("de-")) {
                return "GE";
            }
            if (key.startsWith("it-")) {
                return "IT";
            }
            if (key.startsWith("ja-")) {
                return "JP";
            }
            if (key.startsWith("ko-")) {
                return "KR";
            }
            if (key.startsWith("ru-")) {
                return "RU";
            }
            if (key.startsWith("es-")) {
                return "SP";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "EN";
    }


    /**
     * Looks up this app's own package with flags 0. A NameNotFoundException is printed and null
     * returned, which getVersionName turns into 1.0.
     */
    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static String getVersionName(@NonNull Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            return pi.versionName; //版本名
        }
        return "1.0";
    }


    @NonNull
    public static String getChannel(@Nullable Context context) {
        String show = getUMChannel(context);
        // The "null" comparison is needed because getUMChannel concatenates the meta-data value
        // onto an empty string, so a missing UMENG_CHANNEL key comes back as the text "null". That
        // case, a real null and an empty string all become default.
        if (show == null || TextUtils.isEmpty(show) || TextUtils.equals("null", show)) {
            show = "default";
        }
        return show;
    }


    @Nullable
    private static String getUMChannel(@Nullable Context ctx) {
        String channelName = null;
        if (ctx == null) {
            return channelName;
        } else {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        channelName = "" + applicationInfo.metaData.get("UMENG_CHANNEL");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return channelName;
    }

    static void sendConfigResp(Context context, boolean byUser) {
        // The action is this package name plus a fixed suffix, and setPackage limits delivery to
        // receivers in this same app; the byUser extra carries the caller's flag.
        Intent intent = new Intent(context.getPackageName() + ".dict.config.ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("byUser", byUser);
        context.sendBroadcast(intent);
    }

    /**
     * 计算32位md5摘要
     *
     * @param src 待计算的字符串
     * @return String
     */
    static String encode32MD5(String src) {
        //转成字节数组
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII input the digest
            // depends on it. If the MD5 algorithm is unavailable, the method returns an empty
            // string.
            digest.update(src.getBytes());
            byte[] result = digest.digest();
            return toHexString32(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toHexString32(byte[] b) {
        if (b == null) {
            return null;
        }
        // Each byte is masked with 0xff to get 0..255, printed in base 16 and padded to two
        // digits: byte -1 gives ff and byte 10 gives 0a. The 16-byte MD5 digest therefore becomes
        // 32 lowercase characters.
        StringBuilder builder = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            String s = Integer.toString(aB & 0xff, 0x10);
            builder.append(s.length() == 1 ? "0" + s : s);
        }
        return builder.toString();
    }
}
