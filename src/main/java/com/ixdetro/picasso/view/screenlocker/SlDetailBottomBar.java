/*
 * Drives the apply and settings buttons under a locker theme's detail page. setItem and the locker
 * switch listener both lead to refreshBtn, which derives the apply button's text and state from
 * SlPrefs and the mDownloading flag. A tap on apply either applies the package already on the
 * device or downloads it first. A finished download stores the file path on the item, tells
 * mFinishListener and then applies. After the first successful apply, a preference flag is set and
 * the locker's setup guide opens; later applies skip the guide.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.screenlocker.SlLockerSwitchListener;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

import org.apache.http.Header;

/**
 * The bar under a locker theme's detail page: applies the theme (downloading its package first
 * when it isn't on the device), which turns the locker on, and opens the locker's settings. The
 * first theme applied opens the locker's setup guide.
 */
public class SlDetailBottomBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Preference flag set the first time a theme is applied, so the setup guide opens at most
	 * once.
	 */
	private static final String KEY_INIT_SETTING_SHOWN = "sl_init_setting_shown";

	private SlBean mItem;
	private Button mApplyBtn;
	private DownLoadFinishListener mFinishListener;
	/**
	 * True while the package request runs; it blocks a second request and makes refreshBtn show
	 * the waiting text.
	 */
	private boolean mDownloading;

	public SlDetailBottomBar(Context context) {
		super(context);
	}

	public SlDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundResource(R.color.WHITE);
		LayoutInflater.from(getContext()).inflate(R.layout.sl_detail_bottom_bar_content, this, true);
		mApplyBtn = (Button) findViewById(R.id.sl_apply_btn);
		mApplyBtn.setOnClickListener(this);
		findViewById(R.id.sl_setting_btn).setOnClickListener(this);
		// Keeps the apply button in step when the locker is switched on or off while this bar
		// exists.
		SlLockerSwitchListener.add(new SlLockerSwitchListener() {
			@Override
			public void onLockerSwitch(boolean enabled) {
				refreshBtn();
			}
		});
	}

	public void setItem(SlBean item, DetailPage<SlBean> page) {
		mItem = item;
		// Refreshes at once so the button matches the newly shown theme.
		refreshBtn();
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	/**
	 * Shows whether the theme is the locker's now, or downloads.
	 */
	public void refreshBtn() {
		if (mItem == null) {
			return;
		}
		// Counts as applied only when the locker is on and its saved id is this theme's. A theme
		// whose id is saved while the locker is off shows apply again.
		boolean applied = SlPrefs.isLockerEnabled(getContext()) && mItem.id.equals(SlPrefs.getLockerId(getContext()));
		// Disabled while the theme is applied or its package is downloading.
		mApplyBtn.setEnabled(!applied && !mDownloading);
		if (mDownloading) {
			mApplyBtn.setText(R.string.downloading_wait);
		} else {
			mApplyBtn.setText(applied ? R.string.sl_applied : R.string.sl_apply);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sl_setting_btn) {
			getContext().startActivity(new Intent(getContext(), SlSettingActivity.class));
		} else if (mItem != null && !mDownloading) {
			if (mItem.getDownLoadFile().exists()) {
				apply();
			} else {
				download();
			}
		}
	}

	private void download() {
		mDownloading = true;
		// The flag is set before refreshing so the button turns disabled and shows the waiting
		// text.
		refreshBtn();
		File file = mItem.getDownLoadFile();
		FileUtil.makeDir(file.getParent());
		AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
		HttpClientSingleton.getInstance().get(getContext(), mItem.zipURL, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mDownloading = false;
				mItem.filePath = file.getAbsolutePath();
				if (mFinishListener != null) {
					mFinishListener.onFinish();
				}
				// Applies only after the listener has been told the package is on the device.
				apply();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				mDownloading = false;
				// Deletes the partial file so getDownLoadFile().exists() stays false and the next
				// tap downloads again.
				file.delete();
				refreshBtn();
				ToastUtil.showToast(getContext(), R.string.down_fail);
			}
		});
	}

	private void apply() {
		// On failure, refreshBtn puts the button back to match the saved locker state.
		if (!SlUtil.applyLocker(getContext(), mItem)) {
			ToastUtil.showToast(getContext(), R.string.op_failed);
			refreshBtn();
			return;
		}
		AnalysisUtil.event("set_screenlocker", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
		ToastUtil.showToast(getContext(), R.string.sl_apply_success);
		// The flag is written before the guide opens, so the guide is never shown twice.
		if (!PrefUtil.getBoolean(getContext(), KEY_INIT_SETTING_SHOWN, false)) {
			PrefUtil.putBoolean(getContext(), KEY_INIT_SETTING_SHOWN, true);
			getContext().startActivity(new Intent(getContext(), SlinitSettingActivity.class));
		}
	}
}
