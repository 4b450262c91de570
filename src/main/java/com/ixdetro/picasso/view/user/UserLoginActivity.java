package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

/**
 * The login screen: signs in with QQ, WeChat or Weibo, then logs the account in on the server
 * (LoginUtil), which closes this screen with result 1006 once the user is saved.
 */
public class UserLoginActivity extends GeneralActivity implements View.OnClickListener {

	/** The request code the home screen hears the login's result under */
	public static final int REQUEST_CODE = 1005;

	private UserQQAuthListener mQQAuthListener;

	/**
	 * An activity hears the result (request 1005, result 1006 after a login).
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.user_login_qq).setOnClickListener(this);
		findViewById(R.id.user_login_weixin).setOnClickListener(this);
		findViewById(R.id.user_login_weibo).setOnClickListener(this);
		mQQAuthListener = LoginUtil.getUserQQAuthListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.user_login_qq:
				TencentUtils.getInstance().getTencent(this).login(this, "all", mQQAuthListener);
				break;
			case R.id.user_login_weixin:
				loginWeixin();
				break;
			case R.id.user_login_weibo:
				loginWeibo();
				break;
			default:
				break;
		}
	}

	/**
	 * WeChat gives a code; WXLoginUtil trades it for the token and the WeChat user.
	 */
	private void loginWeixin() {
		WXLoginUtil.loginWX(this, new WXLoginUtil.WXLoginAuthorizationListener() {
			@Override
			public void success(SendAuth.Resp resp) {
				WXLoginUtil.getAccessToken(UserLoginActivity.this, resp.code, new WXLoginUtil.WXGetUserInfoListener() {
					@Override
					public void onSuccess(RequestParams params) {
						LoginUtil.login(UserLoginActivity.this, UrlUtil.getUserSocialLogin(), params, LoginUtil.LoginType.Weixin);
					}

					@Override
					public void onFailure(int flag) {
						ToastUtil.showToast(UserLoginActivity.this, R.string.user_login_get_userinfo_error);
					}
				});
			}

			@Override
			public void cancel(SendAuth.Resp resp) {
				ToastUtil.showToast(UserLoginActivity.this, R.string.cancel);
			}

			@Override
			public void denied(SendAuth.Resp resp) {
				ToastUtil.showToast(UserLoginActivity.this, R.string.user_login_failed);
			}
		});
	}

	/**
	 * Weibo answers uid, access_token and expires_in.
	 */
	private void loginWeibo() {
		WeiBoUtil.getInstance().initWeibo(this, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				RequestParams params = new RequestParams();
				params.put("auth", "weibo");
				params.put("uid", values.getString("uid"));
				params.put("token", values.getString("access_token"));
				params.put("expires", values.getString("expires_in"));
				LoginUtil.login(UserLoginActivity.this, UrlUtil.getUserSocialLogin(), params, LoginUtil.LoginType.Weibo);
			}

			@Override
			public void onCancel() {
				ToastUtil.showToast(UserLoginActivity.this, R.string.cancel);
			}
		});
	}

	/**
	 * The QQ and Weibo apps answer a login they opened here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null && data != null) {
			WeiBoUtil.getInstance().getWeiBoSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
		Tencent.onActivityResultData(requestCode, resultCode, data, mQQAuthListener);
	}
}
