/*
 * Portrait list pages: the page adds nothing to ContentPage, and its two static factories hand
 * their arguments unchanged to ContentPage's new-list and hot-list factories.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.ArrayList;

/**
 * The portrait wallpapers' new and hot tabs: ContentPage lists of the module's items.
 */
public class WpContentPage<T extends ItemBean> extends ContentPage<T> {

	public WpContentPage(Context context) {
		super(context);
	}

	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitNewList(ItemMetaInfo<T> metaInfo, String url,
			boolean showBigCate, boolean showSubCate, ArrayList<String> extraParams) {
		return getFactoryForNewList(metaInfo, url, showBigCate, showSubCate, extraParams);
	}

	/**
	 * Unlike the new list, the hot list takes no sub-category flag and no extra parameters.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitHotList(ItemMetaInfo<T> metaInfo, String url,
			boolean showBigCate) {
		return getFactoryForHotList(metaInfo, url, showBigCate);
	}
}
