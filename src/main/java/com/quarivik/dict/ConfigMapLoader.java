package com.quarivik.dict;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdetro.picasso.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The remote config. The first getInstance() starts the one load of GET {HOST}/v1/config in the
 * background; until it answers, the answer kept from the last start is served (an empty config
 * on the very first start). A failed load leaves that in place.
 */
public class ConfigMapLoader {
    private static final String KEY_LAST_CONFIG = "config_map_last_res";
    private static final String CONFIG_URL = Const.URL.HOST + "/v1/config";

    private static ConfigMapLoader instance;

    private volatile ConfigBean mConfig;

    public static synchronized ConfigMapLoader getInstance() {
        if (instance == null) {
            instance = new ConfigMapLoader();
            instance.load();
        }
        return instance;
    }

    private ConfigMapLoader() {
        mConfig = parse((String) SharedPrefUtils.get(KEY_LAST_CONFIG, ""));
        if (mConfig == null) {
            mConfig = new ConfigBean();
        }
    }

    /**
     * The config's key/value map, never null.
     */
    public Map<String, String> getResponseMap() {
        Map<String, String> map = mConfig.getMap();
        return map == null ? Collections.<String, String>emptyMap() : map;
    }

    /**
     * The whole config, never null.
     */
    public ConfigBean getConfig() {
        return mConfig;
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = request();
                    ConfigBean config = parse(res);
                    if (config != null) {
                        mConfig = config;
                        SharedPrefUtils.put(KEY_LAST_CONFIG, res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "ConfigMapLoader").start();
    }

    /**
     * The "res" of the server's answer as JSON text, or null when the answer is an error.
     */
    private static String request() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            JsonObject body = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
            JsonElement res = body.get("res");
            if (!body.has("code") || body.get("code").getAsInt() != 0 || res == null || !res.isJsonObject()) {
                return null;
            }
            return res.toString();
        } finally {
            conn.disconnect();
        }
    }

    private static ConfigBean parse(String res) {
        if (res == null || res.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(res, ConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
