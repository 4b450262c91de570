package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;

/**
 * Sets image bytes (a copyrighted wallpaper that is never saved) as the home-screen wallpaper,
 * with the same result toast as WpSetWallpaperTask.
 */
public class WpSetWallpaperWithBytesTask extends WpSetWallpaperTask {

	private byte[] mBytes;

	public WpSetWallpaperWithBytesTask(Context context, byte[] bytes) {
		super(context, null);
		mBytes = bytes;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return WpWallpaperUtil.setWallpaper(mContext, mBytes);
	}
}
