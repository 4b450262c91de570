/*
 * Shares a title, summary, link and optional local image to QZone through the Tencent SDK. share
 * fills any empty title, summary or link with app defaults and packs them into a Bundle under the
 * keys the SDK reads. It then hands the Bundle to QZoneShare, which uses the Tencent instance from
 * TencentUtils or creates one, and starts the share. One listener, created on the first call and
 * kept in a static field, reports the results.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareToQZone {
	private static final String tag = ShareToQZone.class.getSimpleName();

	private static IUiListener mQQShareListener;

	/**
	 * shareType goes through unchanged as "req_type", so the caller picks the QZone share kind;
	 * model must be non-null because its getters are called with no check.
	 */
	public static void share(final Context context, final int shareType, final ShareContentModel model) {
		LogUtil.i(tag, "share type = " + shareType);
		final String title = model.getTitle();
		final String desc	= model.getDesc();
		final String showTartgUrl	= model.getShowTartgUrl();
		String  shareTitle = (TextUtils.isEmpty(title)) ? context.getResources().getString(R.string.app_name) : title;
		String  shareDesc = (TextUtils.isEmpty(desc)) ? context.getResources().getString(R.string.share_default_notice) : desc;
		String targetUrl = (TextUtils.isEmpty(showTartgUrl)) ? "http://share.example" : showTartgUrl;
		// The cast comes before any SDK call, so passing a non-Activity context such as the
		// application context throws ClassCastException.
		Activity activity = (Activity) context;
		Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", shareTitle);// 标题
		params.putString("targetUrl", targetUrl);// 内容地址
		params.putString("summary", shareDesc);// 摘要
		// With no file path the list stays empty but is still stored, so the "imageUrl" key is
		// present in every request.
		ArrayList<String> list = new ArrayList<>();
		if(!TextUtils.isEmpty(model.getFilePath())){
			list.add(model.getFilePath());
		}
		params.putStringArrayList("imageUrl", list);
		QZoneShare(activity, params);
	}


	private static void QZoneShare(final Activity activity, Bundle params) {
		// When TencentUtils has an instance, getTencent is called a second time to fetch it; only
		// a null result leads to a new instance here.
		Tencent tencent = TencentUtils.getInstance().getTencent(activity) == null ? 
				Tencent.createInstance("YOUR_QQ_APP_ID",activity.getApplicationContext())
				: TencentUtils.getInstance().getTencent(activity);
		// The listener is built once and kept in a static field, so its toasts use the application
		// context rather than the Activity of the first share call.
		final Context appContext = activity.getApplicationContext();
		// The listener is made on the first share only, and every later QZone share passes the
		// same object, so its three callbacks are where all QZone results surface.
		if(mQQShareListener == null){
			mQQShareListener = new IUiListener() {
				@Override
				public void onCancel() {
					Toast.makeText(appContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onComplete(Object response) {
					Toast.makeText(appContext, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onError(UiError e) {
					Toast.makeText(appContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			};
		}
		tencent.shareToQzone(activity, params, mQQShareListener);
	}
}
