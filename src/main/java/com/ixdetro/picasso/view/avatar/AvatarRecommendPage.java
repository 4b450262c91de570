/*
 * Builds the recommended-avatar list through a Factory that asks for items ordered by "hot" and
 * stores a background colour in the page's arguments. initParams reads the colour back when the
 * page is set up and paints it. resetBackground paints it again later.
 */
package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.androidesk.R;

/**
 * The recommended avatars: the most popular first, on the page's own background colour.
 */
public class AvatarRecommendPage extends ContentPage<AvatarBean> {

    private static final String KEY_BG_COLOR = "BgColor";

    private int mBgColorResId;

    public AvatarRecommendPage(Context context) {
        super(context);
    }

    public static PageWithTabFactory getFactory(ItemMetaInfo<AvatarBean> metaInfo, int bgColorResId) {
        return new Factory(metaInfo, bgColorResId);
    }

    @Override
    protected void initParams(Bundle args) {
        // Read before super.initParams, so mBgColorResId is already set for anything that setup
        // calls.
        mBgColorResId = args.getInt(KEY_BG_COLOR);
        super.initParams(args);
        // An absent key reads as 0, and setBackgroundResource(0) leaves the page with no
        // background.
        resetBackground();
    }

    /**
     * Items arrived: the page's colour again instead of "no result".
     */
    @Override
    protected void resetBackground() {
        setBackgroundResource(mBgColorResId);
    }

    private static class Factory extends ContentPage.Factory<AvatarBean> {

        private final int mBgColorResId;

        Factory(ItemMetaInfo<AvatarBean> metaInfo, int bgColorResId) {
            // Lists the module's items with PAGE_SIZE and the "hot" order, under the recommend tab
            // title.
            super(metaInfo, UrlUtil.getItemListUrl(metaInfo.module), PAGE_SIZE, "hot", false, false, null,
                    R.string.recommend);
            mBgColorResId = bgColorResId;
        }

        @Override
        protected ItemListView<AvatarBean> makePage(Context context) {
            return new AvatarRecommendPage(context);
        }

        @Override
        protected Bundle makeArguments(Bundle args) {
            // The base arguments are built first and the colour is added to the same Bundle, so
            // the page finds both.
            args = super.makeArguments(args);
            args.putInt(KEY_BG_COLOR, mBgColorResId);
            return args;
        }
    }
}
