package com.ixdetro.util;

import android.util.Log;

/**
 * Logging that follows Logger.LOG_ENABLE. The tag is either a String or any object, whose class
 * name then stands as the tag; the three-argument form puts the method name before the message:
 * LogUtil.i(this, "onReceive", "start") logs "onReceive: start" under the caller's class name.
 */
public class LogUtil {

    public static void i(Object tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void i(Object tag, String method, String msg) {
        i(tag, method + ": " + msg);
    }

    public static void d(Object tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void d(Object tag, String method, String msg) {
        d(tag, method + ": " + msg);
    }

    public static void w(Object tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.w(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void w(Object tag, String method, String msg) {
        w(tag, method + ": " + msg);
    }

    public static void e(Object tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.e(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void e(Object tag, String method, String msg) {
        e(tag, method + ": " + msg);
    }

    /**
     * A String is the tag itself; an object gives its class's simple name, or the full name for an
     * anonymous class, which has no simple name.
     */
    private static String tagOf(Object tag) {
        if (tag == null || tag instanceof String) {
            return String.valueOf(tag);
        }
        Class<?> c = tag.getClass();
        return c.getSimpleName().length() > 0 ? c.getSimpleName() : c.getName();
    }
}
