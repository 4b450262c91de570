// Stand-in for the QQ Connect SDK, which no registry serves: sign-in answers at once with a
// recorded local user; every login, share and avatar request is recorded and answered through
// its listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {

    /** Every request the app made, oldest first: its parameters plus "action" (login, shareToQQ, ...). */
    public static final List<Bundle> REQUESTS = new ArrayList<>();

    /** A token's life in seconds, as QQ gives it: 90 days. */
    private static final String EXPIRES_IN = "7776000";

    private final String mAppId;
    private final Context mContext;
    private final QQToken mToken = new QQToken();

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    /**
     * Signs in as this device's local QQ user: its open id is made once per app id and kept in
     * preferences, each sign-in gets a new token. The session is set here and the listener gets
     * {ret, openid, access_token, expires_in} like QQ's answer.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = mContext.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString(mAppId, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString(mAppId, openId).apply();
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        setAccessToken(accessToken, EXPIRES_IN);
        setOpenId(openId);

        Bundle params = new Bundle();
        params.putString("scope", scope);
        record("login", params);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
        return 0;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("shareToQzone", params);
        answer(listener, ok());
    }

    /**
     * The stand-in answers every request at once through its listener and starts no QQ screen,
     * so no result ever comes back through onActivityResult: there is nothing to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** See onActivityResultData: no result comes back in an Intent. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /** Records a request (QQShare and QQAvatar record theirs here too). */
    public static void record(String action, Bundle params) {
        Bundle request = new Bundle(params);
        request.putString("action", action);
        synchronized (REQUESTS) {
            REQUESTS.add(request);
        }
    }

    /** QQ's answer to a request that went through: {"ret":0}. */
    public static JSONObject ok() {
        try {
            return new JSONObject().put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers through the listener on the main thread, after the caller's own code has run. */
    public static void answer(final IUiListener listener, final Object response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
