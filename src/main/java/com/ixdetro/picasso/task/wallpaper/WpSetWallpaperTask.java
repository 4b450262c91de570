package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * Sets an image file as the home-screen wallpaper in the background and tells the result in a
 * toast. Subclasses that want another message override onPostExecute without calling super.
 */
public class WpSetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

	protected Context mContext;
	private String mFilePath;
	/** A portrait wallpaper: one screen wide. */
	private boolean mPortrait;
	private boolean mHuawei;

	/**
	 * A wallpaper as it is; a wide one scrolls with the home screens.
	 */
	public WpSetWallpaperTask(Context context, String filePath) {
		mContext = context;
		mFilePath = filePath;
	}

	/**
	 * A portrait wallpaper: the wallpaper mode is switched to one screen wide first. Huawei and
	 * Honor devices (huawei) keep their own mode, so there the image goes through
	 * setHuaweiWallpaper.
	 */
	public WpSetWallpaperTask(Context context, String filePath, boolean huawei) {
		this(context, filePath);
		mPortrait = true;
		mHuawei = huawei;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (mPortrait) {
			if (mHuawei) {
				return WpWallpaperUtil.setHuaweiWallpaper(mContext, mFilePath);
			}
			WpDisplayUtil.getInstance(mContext).setWallpaperRoll(mContext, false);
		}
		return WpWallpaperUtil.setWallpaper(mContext, mFilePath);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			ToastUtil.showToast(mContext, R.string.set_wallpaper_success);
		} else {
			ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
		}
	}
}
