package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;

import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.List;

/**
 * The pages of a user's favourites (UserFavHomeActivity), one per kind of item.
 */
public class UserFavPagerAdapter extends NavPagerAdapter {

    public UserFavPagerAdapter(Context context, List<PageWithTabFactory> factories) {
        super(context, factories);
    }
}
