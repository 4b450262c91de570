/*
 * Holds one lazily created QQ SDK Tencent client for the app, restores a saved session from
 * preferences into it, and uses it to set the user's QQ avatar. getTencent builds the client on
 * first use and applies the stored token, expiry and openid only when all three are non-empty.
 * clearQqToken blanks the session on that same client. Both are synchronized on the singleton, so
 * mTencent is created once, and setAvatar needs a valid session with an openid and a Context that
 * is an Activity.
 */
package com.ixdetro.picasso.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.util.FileProvider7;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.tencent.connect.avatar.QQAvatar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class TencentUtils {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Preference keys from which getTencent restores the saved session.
     */
    public static final String QQ_TOKEN = "qq_token";
    public static final String QQ_EXPIRES = "qq_expires";
    public static final String QQ_OPENID = "qq_openid";
    private final String tag = TencentUtils.class.getSimpleName();

    private Tencent mTencent;

    private TencentUtils() {
    }

    public static final TencentUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final TencentUtils INSTANCE = new TencentUtils();
    }

    public synchronized Tencent getTencent(Context context) {
        if (mTencent == null) {
            // The client is created only once; later calls return it without rereading
            // preferences, so values saved afterwards are not picked up here.
            mTencent = Tencent.createInstance(QQ_APP_ID, context);
            String token = PrefUtil.getString(context, QQ_TOKEN, null);
            String expires = PrefUtil.getString(context, QQ_EXPIRES, null);
            String openId = PrefUtil.getString(context, QQ_OPENID, null);
            // A partial saved session is ignored rather than applied.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        }
        return mTencent;
    }

    public synchronized void clearQqToken(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, context);
        }
        // Resets only the client's in-memory session, with a null token, expiry "0" and no openid;
        // the stored preference values stay as they are.
        mTencent.setAccessToken(null, "0");
        mTencent.setOpenId(null);
    }

    public void setAvatar(final Context context, File imgFile) {
        // Without a valid session and openid the user is asked to log in with QQ and nothing is
        // uploaded.
        boolean idExists = getTencent(context).isSessionValid() && getTencent(context).getQQToken().getOpenId() != null;
        if (!idExists) {
            Toast.makeText(context, "请使用QQ登陆", Toast.LENGTH_SHORT).show();
            return;
        }
        QQAvatar qqAvatar = new QQAvatar(getTencent(context).getQQToken());
        Uri uri = FileProvider7.getUriForFile(context, imgFile);
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                AnalysisUtil.event("set_qq_avatar_complete");
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.e(tag, "set avatar error, error code = " + uiError.errorCode + ",error message : " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "取消设置");
            }
        };
        // The cast requires the context to be an Activity; the result comes back asynchronously
        // through the listener.
        qqAvatar.setAvatar((Activity) context, uri, listener, R.anim.avatar_zoomout);
    }
}
