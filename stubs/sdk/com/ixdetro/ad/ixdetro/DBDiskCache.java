// Stand-in for the maker's ad network client, which no registry serves: keeps the server's last
// answers on disk, so the ads serve at once on the next start.
package com.ixdetro.ad.ixdetro;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;

import java.util.List;

public class DBDiskCache {

    /** Hears the splash ads once they are loaded (or, when loading failed, the cached ones). */
    public interface OnSplashFinishListener {
        void onSplashFinish(List<AdSplashBean> splashBeans);
    }

    private final SharedPreferences mPrefs;

    public DBDiskCache(Context context) {
        mPrefs = context.getSharedPreferences("ixdetro_ad_cache", Context.MODE_PRIVATE);
    }

    /** The JSON text kept under key, or null. */
    public String get(String key) {
        return mPrefs.getString(key, null);
    }

    public void put(String key, String json) {
        mPrefs.edit().putString(key, json).apply();
    }
}
