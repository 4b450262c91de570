package com.quarivik.dict;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The library's own preferences file, reached without a Context: the running application is
 * looked up. Without one (no app process yet) getPrefs() is null, get gives the default and put
 * keeps nothing.
 */
public class SharedPrefUtils {
    private static final String PREFS_NAME = "quarivik_dict";

    public static SharedPreferences getPrefs() {
        Context app = currentApplication();
        if (app == null) {
            return null;
        }
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of key, read as the default's type (Integer or String); the default when
     * nothing is stored.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }

    /**
     * Stores an Integer, a Set of Strings or a String.
     */
    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * android.app.ActivityThread.currentApplication(), the application of this process; null
     * before it is created.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
