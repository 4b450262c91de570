package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.view.common.ContentPage;

/**
 * A list of recommended wallpapers. The item click listeners count a click inside this page as
 * a recommend click (wp_recommend_click).
 */
public class WPRecommendPage<T extends ItemBean> extends ContentPage<T> {

	public WPRecommendPage(Context context) {
		super(context);
	}
}
