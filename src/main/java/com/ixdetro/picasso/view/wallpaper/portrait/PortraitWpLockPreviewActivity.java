package com.ixdetro.picasso.view.wallpaper.portrait;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.wallpaper.WpLockPreviewActivity;

/**
 * The lock-screen preview of a portrait wallpaper; the item under "key" is a PortraitWpBean.
 */
public class PortraitWpLockPreviewActivity extends WpLockPreviewActivity {

	@Override
	protected String getFilePath() {
		PortraitWpBean item = (PortraitWpBean) getIntent().getSerializableExtra("key");
		return item == null ? null : item.filePath;
	}
}
