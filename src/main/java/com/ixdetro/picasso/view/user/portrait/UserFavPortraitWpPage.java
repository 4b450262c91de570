package com.ixdetro.picasso.view.user.portrait;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.view.user.UserFavWpPage;

/**
 * The logged-in user's own favourite portrait wallpapers: the UserFavWpPage of that module, made
 * by the inherited getFactoryForUserFavList (a long press removes a favourite).
 */
public class UserFavPortraitWpPage<T extends ItemBean> extends UserFavWpPage<T> {

	public UserFavPortraitWpPage(Context context) {
		super(context);
	}
}
