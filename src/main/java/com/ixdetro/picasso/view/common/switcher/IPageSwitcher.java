package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.BannerBean;

/**
 * Opens the screen that a banner (or a column) points at.
 */
public interface IPageSwitcher {

    void switchTo(Context context, BannerBean banner);
}
