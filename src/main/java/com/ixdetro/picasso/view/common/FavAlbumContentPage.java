/*
 * A ContentPage whose taps open albums. Its own Factory builds FavAlbumContentPage instances
 * through makePage, and a tap on an AlbumBean launches AlbumDetailActivity with that album and its
 * contentMetaInfo.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;

import java.util.ArrayList;

/**
 * A list of albums (a user's favourite albums); a tap opens the album.
 */
public class FavAlbumContentPage<T extends ItemBean> extends ContentPage<T> {

    public FavAlbumContentPage(Context context) {
        super(context);
    }

    public FavAlbumContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A user's favourite albums (url).
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String url, boolean showBigCate) {
        // Inside this class the name Factory means FavAlbumContentPage.Factory, so the pages built
        // are album pages and not plain ContentPages.
        return new Factory<T>(metaInfo, url, PAGE_SIZE, "new", showBigCate, false, null, metaInfo.nameResId);
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        // Positions past the loaded items are ignored, as are items that are not albums. With 20
        // items loaded, position 20 returns here.
        if (position >= mItems.size() || !(mItems.get(position) instanceof AlbumBean)) {
            return;
        }
        AlbumBean album = (AlbumBean) mItems.get(position);
        AlbumDetailActivity.launch(getContext(), album, album.contentMetaInfo);
    }

    public static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {

        public Factory(ItemMetaInfo<T> metaInfo, String prefix, int pageSize, String sort, boolean showBigCate,
                boolean showSubCate, ArrayList<String> extraParams, int nameResId) {
            super(metaInfo, prefix, pageSize, sort, showBigCate, showSubCate, extraParams, nameResId);
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            return new FavAlbumContentPage<T>(context);
        }
    }
}
