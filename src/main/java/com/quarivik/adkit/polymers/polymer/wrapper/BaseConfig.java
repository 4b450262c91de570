package com.quarivik.adkit.polymers.polymer.wrapper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quarivik.adkit.basics.configs.ADConfig;
import com.quarivik.adkit.basics.utils.LogUtils;
import com.quarivik.dict.ConfigMapLoader;

/**
 * Reads an ad position's config from the remote config map: key "adkit_config_" + id, a JSON text
 * like {"open":true,"sort":["ttad","gdt"],"app_key":{"gdt":"..."},"sub_key":{"gdt":"..."}}.
 */
public class BaseConfig {

    /** The kit's ad positions. */
    public static final int SPLASH = 1;
    public static final int BANNER = 2;
    public static final int REWARD_VIDEO = 3;
    public static final int FULL_VIDEO = 4;
    public static final int INTERSTITIAL = 5;
    public static final int NATIVE = 6;
    public static final int NATIVE_UP = 7;
    public static final int FLOAT = 8;

    /**
     * A position with no or broken config is closed and has no source.
     */
    public static ADConfig getConfig(int id) {
        String json = ConfigMapLoader.getInstance().getResponseMap().get("adkit_config_" + id);
        if (!TextUtils.isEmpty(json)) {
            try {
                ADConfig config = new Gson().fromJson(json, ADConfig.class);
                if (config != null) {
                    return config;
                }
            } catch (JsonParseException e) {
                LogUtils.d("bad config of position " + id + ": " + json);
            }
        }
        return new ADConfig();
    }
}
