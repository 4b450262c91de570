/*
 * Logs a user in and publishes the result app-wide. getUserQQAuthListener gathers QQ user info and
 * passes its params to login, which shows a loading dialog, adds the device id and posts the
 * params through the shared HTTP client. On success, setGlobalUser stores the session and user
 * before toasts, an analytics event and an update-user broadcast follow. A login screen is then
 * finished. On failure a message is shown and the dialog dismissed.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.LoginActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.user.UserQQAuthListener;
import com.androidesk.R;

import org.apache.http.Header;

public class LoginUtil {
	
	/**
	 * On success, the type picks the analytics label that is recorded; any value other than
	 * Weixin, Weibo or QQ falls to the ixdetro label.
	 */
	public enum LoginType{
		Ixdetro,QQ,Weibo,Weixin
	}

	/**
	 * Failure, cancel and user-info errors only toast; a successful user-info fetch is the one
	 * path that goes on to login, tagged as QQ.
	 */
	public static UserQQAuthListener getUserQQAuthListener(final Context context){
		UserQQAuthListener qqAuthListener = new UserQQAuthListener(context,new UserQQAuthListener.AuthListener() {
			public void onFailed() {
				ToastUtil.showToast(context, R.string.user_login_failed);
			}
			public void onCancel() {
				ToastUtil.showToast(context, R.string.cancel);
			}
			public void getUserInfoSuccessed(RequestParams params) {
				// The login is given up with a retry toast if the host activity is already
				// closing, so no dialog or request is started for it.
				if (((Activity)context).isFinishing()) {
					ToastUtil.showToast(context, R.string.login_failed_try_again);
					return;
				}

				login(context,UrlUtil.getUserSocialLogin(),params,LoginType.QQ);
			}
			public void getUserInfoFailed() {
				ToastUtil.showToast(context, R.string.user_login_get_userinfo_error);
			}
		});
		return qqAuthListener;
	}
	/**
	 * 登录 第三方登录时，包括QQ,微信，微博
	 */
	public static void login(final Context context, final String loginUrl,
			final RequestParams params, final LoginType type) {
		// With no context nothing happens: no dialog, no request, no toast.
		if (context == null) {
			return;
		}
		CustomAlertDialog.Builder dialogBuilder;
		final CustomAlertDialog loginDialog;
		// Any Exception or Error while building or showing the dialog is logged and ends the login
		// before a request is sent.
		try {
			dialogBuilder = new CustomAlertDialog.Builder(context);
			dialogBuilder.setIsLoadingDialog(true);
			dialogBuilder.setMessage(R.string.user_login_ing);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setCancelWithTouchOutside(false);
			loginDialog = dialogBuilder.show();
		}
		catch (final Exception e) {
			CrashlyticsUtil.logException(e);
			return;
		}
		catch (final Error e) {
			CrashlyticsUtil.logException(e);
			return;
		}

		// device_id is added only when params exist; null params are posted unchanged.
		if (params != null){
			params.put("device_id", DeviceUtil.getUniqueID(context));
		}
		
		HttpClientSingleton.getInstance().post(context, loginUrl , params,
				new JsonHttpResponseHandler<UserBean>() {

					@Override
					protected UserBean parseResponse(final String rawJsonData)
							throws Throwable {
						return UserBean.readString(rawJsonData);
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final String rawResponse,
							final UserBean response) {
						// Runs first, so the global session and user already hold the new values
						// when ACTION_UPDATE_USER is broadcast below.
						setGlobalUser(context, headers, response, loginUrl,
								params);
						LogUtil.i(context, "login", rawResponse);
						LogUtil.i("LoginUtil", "rawResponse = " + rawResponse);
						
						if(type == LoginType.Weixin){
							AnalysisUtil.eventHasXd("login_success","login_weixin", null);
						}else if( type == LoginType.Weibo){
							AnalysisUtil.eventHasXd("login_success","login_weibo", null);
						}else if( type == LoginType.QQ ){
							AnalysisUtil.eventHasXd("login_success","login_qq", null);
						}else{
							AnalysisUtil.eventHasXd("login_success","login_ixdetro", null);
						}
						
						try {
							HttpCodeBean bean = HttpCodeBean
									.getCodeBean(rawResponse);
							// An empty server msg counts as plain success: a success toast, and
							// the user id is written to UID_DATA_PATH. A non-empty msg is shown as
							// is and the id is not written.
							if (TextUtils.isEmpty(bean.msg)) {
								ToastUtil.showToast(context,
										R.string.login_success);
								FileUtil.serializableToFile(
										Const.Dir.UID_DATA_PATH,
										response.id);
							} else {
								Toast.makeText(context, bean.msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (final Exception e) {
							// If the response can't be read as a code bean, success is still
							// reported.
							e.printStackTrace();
							ToastUtil.showToast(context,
									R.string.login_success);
						} finally {
							// Dismissal and the broadcast run on every branch above, including a
							// parse exception.
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							LocalBroadcastManager
									.getInstance(context)
									.sendBroadcast(
											new Intent(UserUtil.ACTION_UPDATE_USER));
						}
						// Only a LoginActivity or UserLoginActivity host is closed, with result
						// code 1006; other hosts stay open.
						final Activity activity = (Activity) context;
						if (activity != null
								&& (activity instanceof LoginActivity || activity instanceof UserLoginActivity)) {
							activity.setResult(1006);
							activity.finish();
						}
					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final Throwable error,
							final String rawResponse, final UserBean data) {
						// A server error code carries its own message, which is shown as is; any
						// other failure gets the generic text.
						if (error instanceof HttpCodeException) {
							ToastUtil.showToast(context, error.getMessage());
						}else{
							ToastUtil.showToast(context,
									R.string.user_login_failed);
						}
						if (loginDialog != null && loginDialog.isShowing()) {
							loginDialog.dismiss();
						}
						LogUtil.e("LoginUtil", "login",
								error.getMessage());
					}

				});
	}
	
	/**
	 * Reads the session from the response headers and stores it on both the application and
	 * UserUtil. It then sets the user, VIP info and login uid, and starts UpdateUserTask in write
	 * mode with the same url and params.
	 */
	private static void setGlobalUser(final Context context,
			final Header[] headers, final UserBean user, final String url,
			final RequestParams params) {
		// 更新session的值
		final String session = AsyncHttpClient.getGetSession(headers);
		((IxdetroApplication) context.getApplicationContext())
				.setSession(session);
		UserUtil.setSession(session);
		UserUtil.getInstance().setUser(user);
		UserUtil.setVipInfo(context);
		UserUtil.putLoginUid(context, user.id);

		// 最新的一些状态值
		new UpdateUserTask(context, UpdateUserTask.MODE_WRITE, url)
				.execute(params);
	}
}
