package com.ixdetro.picasso.view.cp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.androidesk.R;

/**
 * The square (the users' uploads, a web page) as a screen of its own, opened by "more" on the
 * home's upload unit; its upload button opens the composer, which uploads by itself.
 */
public class CpActivity extends GeneralActivity implements View.OnClickListener {

	private InnerWebPage mWebPage;

	public static void launch(Context context) {
		Intent intent = new Intent(context, CpActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.composer_upload).setOnClickListener(this);
		mWebPage = new InnerWebPage(this, UrlUtil.getSquareUrl());
		((ViewGroup) findViewById(R.id.cp_web_container)).addView(mWebPage,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebPage.onScrollIDLE();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v.getId() == R.id.composer_upload) {
			CPCreateActivity.launch(this);
		}
	}

	/**
	 * Back steps through the page's history first.
	 */
	@Override
	public void onBackPressed() {
		if (mWebPage.getWebView().canGoBack()) {
			mWebPage.getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}
}
