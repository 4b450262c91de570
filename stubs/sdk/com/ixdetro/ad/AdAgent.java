// Stand-in for the maker's ad network client, which no registry serves: its ads, splash ads and
// app-detail config come from the content server stand-in's /v1/ad routes and are kept on disk.
package com.ixdetro.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.picasso.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdAgent {
    private static final String TAG = "AdAgent";
    private static final String KEY_ADS = "ads";
    private static final String KEY_SPLASH = "splash";
    private static final String KEY_CONFIG = "appdetail";

    private static AdAgent sInstance;
    private static boolean sDebug;

    /** Hears of a slot the network has no ad of its own for, so a third-party ad can fill it. */
    public interface AdvThirdListener {
        void onThirdAd(String pos, int skip);
    }

    private final DBDiskCache mCache;
    private final String mPlatform;
    private final String mChannel;
    /** Requests and events, one after another. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Gson mGson = new Gson();

    private volatile List<AdBean> mAds = Collections.emptyList();
    private volatile List<AdSplashBean> mSplashBeans = Collections.emptyList();
    private volatile AppDetailConfigBean mAppDetailConfig;
    private int mAppDetailIndex;

    private AdAgent(Context context, String platform, String channel) {
        mCache = new DBDiskCache(context);
        mPlatform = platform;
        mChannel = channel;
        setAds(mCache.get(KEY_ADS));
        setSplash(mCache.get(KEY_SPLASH));
        setConfig(mCache.get(KEY_CONFIG));
    }

    /**
     * Serves the ads kept from the last start; loadNow also loads the latest ones in the background.
     */
    public static synchronized void init(Context context, String platform, String channel, boolean loadNow) {
        if (sInstance == null) {
            sInstance = new AdAgent(context.getApplicationContext(), platform, channel);
        }
        if (loadNow) {
            sInstance.load();
        }
    }

    /** Logs every request and answer. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** The agent made by init; null before. */
    public static synchronized AdAgent getInstance() {
        return sInstance;
    }

    private void load() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // All pages of all positions
                JsonArray ads = new JsonArray();
                int skip = 0;
                JsonObject res;
                do {
                    res = get("/v1/ad", "skip=" + skip + "&limit=100");
                    if (res == null) {
                        break;
                    }
                    ads.addAll(res.getAsJsonArray("ad"));
                    skip += 100;
                } while (res.getAsJsonObject("meta").get("more").getAsBoolean());
                if (res != null) {
                    mCache.put(KEY_ADS, ads.toString());
                    setAds(ads.toString());
                }
                loadSplash();
                res = get("/v1/ad/config", null);
                if (res != null && res.has("appdetail")) {
                    mCache.put(KEY_CONFIG, res.get("appdetail").toString());
                    setConfig(res.get("appdetail").toString());
                }
            }
        });
    }

    private void loadSplash() {
        JsonObject res = get("/v1/ad/splash", null);
        if (res != null && res.has("splash")) {
            mCache.put(KEY_SPLASH, res.get("splash").toString());
            setSplash(res.get("splash").toString());
        }
    }

    private void setAds(String json) {
        if (json == null) {
            return;
        }
        List<AdBean> ads = mGson.fromJson(json, new TypeToken<List<AdBean>>() {
        }.getType());
        Map<String, Integer> counts = new HashMap<>();
        for (AdBean ad : ads) {
            Integer count = counts.get(ad.getAdPos());
            ad.setPosition(count == null ? 0 : count);
            counts.put(ad.getAdPos(), ad.getPosition() + 1);
        }
        mAds = ads;
    }

    private void setSplash(String json) {
        if (json != null) {
            mSplashBeans = mGson.fromJson(json, new TypeToken<List<AdSplashBean>>() {
            }.getType());
        }
    }

    private void setConfig(String json) {
        if (json != null) {
            mAppDetailConfig = mGson.fromJson(json, AppDetailConfigBean.class);
        }
    }

    /** The ads of a position, in index order. */
    private List<AdBean> adsOf(String pos) {
        List<AdBean> list = new ArrayList<>();
        for (AdBean ad : mAds) {
            if (pos.equals(ad.getAdPos())) {
                list.add(ad);
            }
        }
        return list;
    }

    /**
     * The skip-th ad of a position, going round its ads; null (and the listener hears it) when the
     * position has none.
     */
    public AdBean getAd(String pos, int skip, AdvThirdListener listener) {
        List<AdBean> ads = adsOf(pos);
        if (ads.isEmpty()) {
            if (listener != null) {
                listener.onThirdAd(pos, skip);
            }
            return null;
        }
        return ads.get(skip % ads.size());
    }

    /** The ads of a position whose index lies after skip, up to and including limit. */
    public List<AdBean> getAds(String pos, int skip, int limit) {
        List<AdBean> list = new ArrayList<>();
        for (AdBean ad : adsOf(pos)) {
            if (ad.getIndex() > skip && ad.getIndex() <= limit) {
                list.add(ad);
            }
        }
        return list;
    }

    /** Every ad as one bundle; null when there is none. */
    public AdBundleBean getBundleBean() {
        return mAds.isEmpty() ? null : new AdBundleBean(mAds);
    }

    /** The app (apk) ads as one bundle; null when there is none. */
    public AdBundleBean getBundleApp() {
        List<AdBean> apps = new ArrayList<>();
        for (AdBean ad : mAds) {
            if (ad.isApk()) {
                apps.add(ad);
            }
        }
        return apps.isEmpty() ? null : new AdBundleBean(apps);
    }

    /** Null until the config was loaded once. */
    public AppDetailConfigBean getAppDetailCondfig() {
        return mAppDetailConfig;
    }

    /** The next web ad as a detail tab, going round them; null when there is none. */
    public synchronized AdAppDetailBean getAppDetailBean() {
        List<AdBean> pages = new ArrayList<>();
        for (AdBean ad : mAds) {
            if (ad.isWeb()) {
                pages.add(ad);
            }
        }
        if (pages.isEmpty()) {
            return null;
        }
        AdBean ad = pages.get(mAppDetailIndex++ % pages.size());
        return new AdAppDetailBean(ad.getId(), ad.getTitle(), ad.getTarget());
    }

    /** Loads the latest splash ads; the listener hears them on the main thread. */
    public void getSplashBean(Context context, final DBDiskCache.OnSplashFinishListener listener) {
        final Handler main = new Handler(context.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadSplash();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashFinish(mSplashBeans);
                    }
                });
            }
        });
    }

    /** The splash ads loaded last. */
    public List<AdSplashBean> getSplashBeans() {
        return mSplashBeans;
    }

    public void showAd(AdSplashBean bean) {
        event(String.valueOf(bean.getId()), "show");
    }

    public void showAd(AdAppDetailBean bean) {
        event(bean.getId(), "show");
    }

    public void showAd(AdBean bean) {
        event(bean.getId(), "show");
    }

    public void clickAd(AdSplashBean bean) {
        event(String.valueOf(bean.getId()), "click");
    }

    public void clickAd(AdBean bean) {
        event(bean.getId(), "click");
    }

    public void downloadAd(AdBean bean) {
        event(bean.getId(), "download");
    }

    /** POST /v1/ad/{id}/{event} in the background. */
    private void event(final String id, final String event) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request("POST", "/v1/ad/" + Uri.encode(id) + "/" + event, null);
            }
        });
    }

    /** The "res" of a GET answer, or null on any failure. */
    private JsonObject get(String path, String query) {
        String body = request("GET", path, query);
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonElement res = json.get("res");
            if (json.get("code").getAsInt() == 0 && res != null && res.isJsonObject()) {
                return res.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, path + ": " + e);
        }
        return null;
    }

    /** The answer's body, or "" when the request failed. */
    private String request(String method, String path, String query) {
        String url = Const.URL.HOST + path + "?platform=" + Uri.encode(mPlatform) + "&channel=" + Uri.encode(mChannel)
                + (query == null ? "" : "&" + query);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            String body = out.toString("UTF-8");
            if (sDebug) {
                Log.d(TAG, method + " " + url + " -> " + code + " " + body);
            }
            return body;
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
