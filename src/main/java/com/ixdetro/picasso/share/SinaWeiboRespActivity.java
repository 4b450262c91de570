/*
 * Receives Sina Weibo share results. When created, and on each new intent, it passes the intent to
 * the shared IWeiboShareAPI, which calls onResponse. onResponse shows a success, cancel or failure
 * toast based on the error code, counts successful shares, and then finishes the activity.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 处理新浪微博分享返回结果
 *
 */
public class SinaWeiboRespActivity extends Activity implements IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no share API the intent is ignored, onResponse never runs, and the activity is not
		// finished here.
		if (WeiBoUtil.getInstance().getWeiboShareAPI() != null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (WeiBoUtil.getInstance().getWeiboShareAPI() != null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		LogUtil.e(this, "sina weibo", "onResponse=" + baseResp.getType());
		// Codes 0, 1 and 2 map to success, cancel and failure; any other code shows no toast but
		// still reaches finish. KVManager.increaseShareCount runs only on code 0.
		switch (baseResp.errCode) {
			case 0: // 成功
				Toast.makeText(getBaseContext(), R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
				//增加分享计数
				KVManager.increaseShareCount();
				break;
			case 1: // 取消
				Toast.makeText(getBaseContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
				break;
			case 2: // 失败
				Toast.makeText(getBaseContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
				break;
		}
		finish();
		
	}
}
