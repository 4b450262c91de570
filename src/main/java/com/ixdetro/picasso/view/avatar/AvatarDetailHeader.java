package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.util.DeviceUtil;

/**
 * The top of an avatar's detail page, as a wallpaper's: the square image, the shop link, the
 * favourite switch and the comment entry.
 */
public class AvatarDetailHeader extends WpDetailHeader {

	public AvatarDetailHeader(Context context) {
		super(context);
	}

	public AvatarDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItem(AvatarBean item) {
		showItem(item, item.getAvatarUrl(), item.adBean, DeviceUtil.getDisplayW(getContext()));
	}
}
