package com.quarivik.commons.config;

import android.content.Context;

import com.quarivik.dict.ConfigBean;
import com.quarivik.dict.ConfigMapLoader;

/**
 * The rate and update settings of the remote config.
 */
public class KvConfig {

    /**
     * The remote config, never null (empty until a config was ever loaded).
     */
    public static ConfigBean getConfig() {
        return ConfigMapLoader.getInstance().getConfig();
    }

    /**
     * The latest version's name, null when the config offers none.
     */
    public static String getUpdateVersionName() {
        ConfigBean.AppUpdate update = getConfig().getApp_update();
        return update == null ? null : update.getVersion_name();
    }

    /**
     * The latest version must be installed: the update prompt can't be skipped or closed.
     */
    public static boolean isForceUpdate(Context context) {
        ConfigBean.AppUpdate update = getConfig().getApp_update();
        return update != null && update.isForce_update();
    }

    /**
     * The update is got from the app market rather than downloaded from file_url.
     */
    public static boolean isUpdateByMarket() {
        ConfigBean.AppUpdate update = getConfig().getApp_update();
        return update != null && update.isUpdate_by_market();
    }

    /**
     * Whether newVersion is later than currentVersion. Dotted names are compared part by part as
     * numbers ("1.10" is later than "1.9"); a missing part counts as 0 and only the leading digits
     * of a part count ("2-beta" is 2). False when either name is empty.
     */
    public static boolean isNeedUpdate(String newVersion, String currentVersion) {
        if (newVersion == null || newVersion.trim().isEmpty()
                || currentVersion == null || currentVersion.trim().isEmpty()) {
            return false;
        }
        String[] newParts = newVersion.trim().split("\\.");
        String[] currentParts = currentVersion.trim().split("\\.");
        int length = Math.max(newParts.length, currentParts.length);
        for (int i = 0; i < length; i++) {
            long n = i < newParts.length ? leadingNumber(newParts[i]) : 0;
            long c = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
            if (n != c) {
                return n > c;
            }
        }
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
