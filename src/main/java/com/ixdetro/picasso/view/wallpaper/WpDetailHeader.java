package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.DeviceUtil;

/**
 * The top of a wallpaper's detail page: the PortraitWpDetailHeader, with the lower image of a
 * wallpaper two screens wide.
 */
public class WpDetailHeader extends PortraitWpDetailHeader {

	public WpDetailHeader(Context context) {
		super(context);
	}

	public WpDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(WpBean item) {
		showItem(item, item.getImageURL(), item.adBean, DeviceUtil.getDisplayH(getContext()) / 2);
	}
}
