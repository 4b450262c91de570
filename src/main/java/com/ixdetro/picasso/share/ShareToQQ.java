/*
 * Shares to QQ through the Tencent SDK. The first call builds a static QQShare from a Tencent
 * instance and its token, and every later call reuses it. share turns the model into a parameter
 * bundle and passes it with one static listener that shows a toast for cancel, success or error
 * and counts a successful share. getQQShareListener returns that same listener, creating it if
 * share has not run yet.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.TencentUtils;
import com.androidesk.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToQQ {
	/**
	 * Built once, with the token available on the first call; later calls do not refresh it.
	 */
	private static QQShare mQQShare;
	private static IUiListener mQQShareListener; // 腾讯QQ分享回调

	public static void share(Context context, int type, ShareContentModel model) {
        if(mQQShare == null){
            // When the shared helper has no instance, one is created with the application context.
            Tencent tencent = TencentUtils.getInstance().getTencent(context);
            if(tencent == null){
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            }
        	mQQShare = new QQShare(context, tencent.getQQToken());
        }

        Bundle params = new Bundle();

        // Null model fields are left out of the bundle; a null model throws here.
        if(model.getTitle() != null)
            params.putString(QQShare.SHARE_TO_QQ_TITLE, model.getTitle());// 标题
        if(model.getShowTartgUrl() != null)
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, model.getShowTartgUrl());// 跳转连接
        if(model.getDesc() != null)
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.getDesc());// 描述
        if(model.getFilePath() != null)
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, model.getFilePath());// 本地图片路径

        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getString(R.string.app_name));// app_name
        // The caller's type number is sent as the QQ request type unchanged.
        params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, type);

        // The context must be an Activity, or this cast throws ClassCastException.
        QQShare((Activity) context, params);
	}

	private static void QQShare(final Activity activity, final Bundle params) {
		// 若为空则新建一个; the listener outlives the Activity, so its toasts use the application context
		final Context appContext = activity.getApplicationContext();
		// Whichever of QQShare and getQQShareListener runs first creates the listener, and its
		// application context is used for all later toasts.
		if (mQQShareListener == null) {
			mQQShareListener = new IUiListener() {

				@Override
				public void onCancel() {
                    Toast.makeText(appContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Object response) {
                    Toast.makeText(appContext, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
                    KVManager.increaseShareCount();
				}

				@Override
				public void onError(UiError e) {
                    Toast.makeText(appContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			};
		}

		mQQShare.shareToQQ(activity, params, mQQShareListener);
	}

	/**
	 * This returns the same shared listener as QQShare. Its toasts use the application context.
	 */
	public static IUiListener getQQShareListener(final Context context) {
		// Same check-and-create as in QQShare, so both always return the single static listener.
		final Context appContext = context.getApplicationContext();
		if (mQQShareListener == null) {
			mQQShareListener = new IUiListener() {

				@Override
				public void onCancel() {
					Toast.makeText(appContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Object response) {
					Toast.makeText(appContext, R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
                    KVManager.increaseShareCount();
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(appContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			};
		}

		return mQQShareListener;
	}
}
