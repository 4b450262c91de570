// Stand-in for the Umeng push SDK, which no registry serves: there is no push channel; PushAgent
// keeps the app's handler and the on/off switch (kept across starts, like Umeng's), and
// receive(msg) hands a message to the handler as the channel would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent sInstance;

    private Context mContext;
    private SharedPreferences mPrefs;
    private UmengMessageHandler mMessageHandler;
    private boolean mDebug;

    /** One agent; it follows the application it was last asked from (tests make a new one each). */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        Context app = context.getApplicationContext();
        if (sInstance.mContext != app) {
            sInstance.mContext = app;
            sInstance.mPrefs = app.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        }
        return sInstance;
    }

    /** Logs each message handed on. */
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void enable() {
        mPrefs.edit().putBoolean("enabled", true).apply();
    }

    public void disable() {
        mPrefs.edit().putBoolean("enabled", false).apply();
    }

    /**
     * A message arrives: handed to the handler's dealWithCustomMessage on the main thread; dropped
     * while push is off or before a handler is set.
     */
    public void receive(final UMessage msg) {
        final UmengMessageHandler handler = mMessageHandler;
        if (handler == null || !mPrefs.getBoolean("enabled", true)) {
            return;
        }
        if (mDebug) {
            Log.d("PushAgent", "message custom = " + msg.custom);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.dealWithCustomMessage(mContext, msg);
            }
        });
    }
}
