// Stand-in for MMKV, whose native code can't load on the JVM: each MMKV id is a SharedPreferences
// file ("mmkv_" + id) that really keeps the values.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    /** Lets several processes share the store; the app runs in one, so it changes nothing here. */
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context sContext;

    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public int decodeInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    /** Written at once, as MMKV does. */
    public boolean encode(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }
}
