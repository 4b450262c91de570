package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Hears the answer of a QQ login. The QQ session is kept (TencentUtils restores it, e.g. to set
 * the QQ avatar later), and the account's login parameters for the server go to the AuthListener.
 */
public class UserQQAuthListener implements IUiListener {

	private static final String TAG = "UserQQAuthListener";

	public interface AuthListener {
		void onFailed();

		void onCancel();

		/** params: auth, uid (the open id), token and expires, for the server's social login */
		void getUserInfoSuccessed(RequestParams params);

		void getUserInfoFailed();
	}

	private final Context mContext;
	private final AuthListener mAuthListener;

	public UserQQAuthListener(Context context, AuthListener authListener) {
		mContext = context;
		mAuthListener = authListener;
	}

	/**
	 * response: {ret, openid, access_token, expires_in}. A non-zero ret is a failed login; an
	 * answer without open id or token gives no account.
	 */
	@Override
	public void onComplete(Object response) {
		LogUtil.i(TAG, "onComplete response = " + response);
		if (!(response instanceof JSONObject) || ((JSONObject) response).optInt("ret", -1) != 0) {
			mAuthListener.onFailed();
			return;
		}
		JSONObject json = (JSONObject) response;
		String openId = json.optString("openid");
		String token = json.optString("access_token");
		String expires = json.optString("expires_in");
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
			mAuthListener.getUserInfoFailed();
			return;
		}
		PrefUtil.putString(mContext, TencentUtils.QQ_TOKEN, token);
		PrefUtil.putString(mContext, TencentUtils.QQ_EXPIRES, expires);
		PrefUtil.putString(mContext, TencentUtils.QQ_OPENID, openId);
		TencentUtils.getInstance().getTencent(mContext).setAccessToken(token, expires);
		TencentUtils.getInstance().getTencent(mContext).setOpenId(openId);

		RequestParams params = new RequestParams();
		params.put("auth", "qq");
		params.put("uid", openId);
		params.put("token", token);
		params.put("expires", expires);
		mAuthListener.getUserInfoSuccessed(params);
	}

	@Override
	public void onError(UiError e) {
		LogUtil.e(TAG, "onError code = " + e.errorCode + " message = " + e.errorMessage);
		mAuthListener.onFailed();
	}

	@Override
	public void onCancel() {
		mAuthListener.onCancel();
	}
}
