package com.ixdetro.picasso.view.wallpaper.portrait;

import android.view.View;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.view.wallpaper.WpPreviewImgActivity;

/**
 * The full-screen preview of a portrait wallpaper. A portrait image is one screen wide, so the
 * whole image is set, in the portrait (one screen) mode.
 */
public class PortraitWpPreviewImgActivity extends WpPreviewImgActivity {

	@Override
	protected String getFilePath() {
		PortraitWpBean item = (PortraitWpBean) getIntent().getSerializableExtra("key");
		return item == null ? null : item.filePath;
	}

	@Override
	public void onClick(View v) {
		new WpSetWallpaperTask(this, mFilePath, WpDisplayUtil.isHuawei())
				.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}
}
