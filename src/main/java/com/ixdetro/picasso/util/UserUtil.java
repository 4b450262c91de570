package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * The logged-in user (a device's user or a social login's) and the server session. The user is
 * set by a login answer (UpdateUserTask, LoginUtil); the session and the login uid are kept in
 * the preferences, so requests carry the session from the start.
 */
public class UserUtil {
    private static final String TAG = "UserUtil";
    private static final String KEY_SESSION = "key_user_session";
    private static final String KEY_LOGIN_UID = "key_login_uid";

    /** Sent when the logged-in user changed, as after a login */
    public static final String ACTION_UPDATE_USER = "UPDATE_USER";

    private static final UserUtil sInstance = new UserUtil();
    private static String sSession;

    private UserBean mUser;

    /**
     * Hears the refreshed user of refreshMyselfData.
     */
    public interface RefreshListener {
        void onRefresh(UserBean user);
    }

    private UserUtil() {
    }

    public static UserUtil getInstance() {
        return sInstance;
    }

    public UserBean getUser() {
        return mUser;
    }

    /**
     * null logs the user out of this run, e.g. when the server says the session expired.
     */
    public void setUser(UserBean user) {
        mUser = user;
    }

    /** The logged-in user's id, or null */
    public String getUid() {
        return mUser == null ? null : mUser.id;
    }

    public static boolean isLogin() {
        UserBean user = sInstance.mUser;
        return user != null && !TextUtils.isEmpty(user.id);
    }

    /**
     * The session the server gave at the last login, or null.
     */
    public static String getSession() {
        if (sSession == null && IxdetroApplication.getContext() != null) {
            sSession = PrefUtil.getString(IxdetroApplication.getContext(), KEY_SESSION, null);
        }
        return sSession;
    }

    public static void setSession(String session) {
        sSession = session;
        if (IxdetroApplication.getContext() != null) {
            PrefUtil.putString(IxdetroApplication.getContext(), KEY_SESSION, session);
        }
    }

    /**
     * The uid of the last login, kept on the device, or defValue.
     */
    public static String getLoginUid(Context context, String defValue) {
        return PrefUtil.getString(context, KEY_LOGIN_UID, defValue);
    }

    public static void putLoginUid(Context context, String uid) {
        PrefUtil.putString(context, KEY_LOGIN_UID, uid);
    }

    /**
     * Keeps the logged-in user's VIP state on the device (not VIP without a user).
     */
    public static void setVipInfo(Context context) {
        UserBean user = sInstance.mUser;
        VipManager.setVipLocal(context, user != null && user.vip);
    }

    /**
     * Adds the medals the user just earned to the logged-in user's medals, each once.
     */
    public static void addMedal(List<MedalBean> medals) {
        UserBean user = sInstance.mUser;
        if (user == null || medals == null) {
            return;
        }
        for (MedalBean medal : medals) {
            boolean held = false;
            for (MedalBean m : user.medals) {
                if (m.id != null && m.id.equals(medal.id)) {
                    held = true;
                }
            }
            if (!held) {
                user.medals.add(medal);
            }
        }
    }

    /**
     * True when a user is logged in; otherwise shows the message, opens the login screen and
     * returns false.
     */
    public static boolean checkIsLogin(Context context, int msgResId) {
        if (isLogin()) {
            return true;
        }
        ToastUtil.showToast(context, msgResId);
        UserLoginActivity.launch(context);
        return false;
    }

    public static void refreshMyselfData(Context context, RefreshListener listener) {
        refreshMyselfData(context, listener, false);
    }

    /**
     * Reloads the logged-in user from the server. notifyChange also tells the screens showing
     * the user (the UPDATE_USER broadcast).
     */
    public static void refreshMyselfData(final Context context, final RefreshListener listener, final boolean notifyChange) {
        final String uid = sInstance.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        HttpClientSingleton.getInstance().get(context, UrlUtil.getUserInfoUrl(uid), new JsonHttpResponseHandler<UserBean>() {
            @Override
            protected UserBean parseResponse(String rawJsonData) throws Throwable {
                return UserBean.readString(rawJsonData);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean user) {
                // A logout or another login while the request ran wins over this answer.
                if (!uid.equals(sInstance.getUid())) {
                    return;
                }
                sInstance.setUser(user);
                setVipInfo(context);
                if (listener != null) {
                    listener.onRefresh(user);
                }
                if (notifyChange) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_USER));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean user) {
                LogUtil.w(TAG, "refreshMyselfData failed: " + throwable);
            }
        });
    }
}
