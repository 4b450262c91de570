// Stand-in for the Sina Weibo SDK, which no registry serves: sign-in answers at once, on the main
// thread, with this device's recorded local Weibo user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SsoHandler {

    /** Every sign-in answered, oldest first. */
    public static final List<Bundle> REQUESTS = new ArrayList<>();

    /** A token's life in seconds: 30 days. */
    private static final String EXPIRES_IN = "2592000";

    private final Activity mActivity;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Signs in as the local user: a ten-digit uid made once and kept in preferences, and a new
     * token each time.
     */
    public void authorize(final WeiboAuthListener listener) {
        SharedPreferences prefs = mActivity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 9000000000L));
            prefs.edit().putString("uid", uid).apply();
        }
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        synchronized (REQUESTS) {
            REQUESTS.add(values);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * authorize answers at once and starts no Weibo screen, so nothing comes back through
     * onActivityResult: there is nothing to hand on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
