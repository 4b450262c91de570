/*
 * Maps a banner's content object to one of six shared switchers, each of which casts contentBean
 * to the type it was picked for and starts the matching screen. getInstance checks the content's
 * type in a fixed order, and the first match wins. Content that matches none of the checks falls
 * to DETAIL. The switchers keep no state, so one instance of each serves every banner.
 */
package com.ixdetro.picasso.view.common.switcher;

import android.content.Context;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.WebBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;

import java.util.ArrayList;

/**
 * Picks the switcher for a banner by the kind of its content: an album, a category, a subject
 * or web page, or a single item opened in its detail screen.
 */
public class PageSwitcherFactory {

    /**
     * getInstance returns this only when the album's contentMetaInfo is non-null, and that meta
     * info is passed on to the album screen.
     */
    private static final IPageSwitcher ALBUM = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            AlbumBean album = (AlbumBean) banner.contentBean;
            AlbumDetailActivity.launch(context, album, album.contentMetaInfo);
        }
    };

    /**
     * Like ALBUM: it is handed out only with a non-null contentMetaInfo, which tells the category
     * screen the kind of its items.
     */
    private static final IPageSwitcher CATEGORY = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            CategoryBean category = (CategoryBean) banner.contentBean;
            CategoryActivity.launch(context, category, category.contentMetaInfo);
        }
    };

    /**
     * A subject opens as a web page at its detail URL.
     */
    private static final IPageSwitcher SUBJECT = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            WebActivity.launch(context, ((SubjectBean) banner.contentBean).detailURL());
        }
    };

    private static final IPageSwitcher WEB = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            WebActivity.launch(context, ((WebBean) banner.contentBean).url);
        }
    };

    /**
     * A video wallpaper has its own detail screen.
     */
    private static final IPageSwitcher VIDEO_WP = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            DetailVideoWpActivity.launch(context, (VwBean) banner.contentBean);
        }
    };

    /**
     * Wraps the single item in a one-element list opened at position 0, with null for the first
     * two arguments.
     */
    private static final IPageSwitcher DETAIL = new IPageSwitcher() {
        @Override
        public void switchTo(Context context, BannerBean banner) {
            ArrayList<ItemBean> items = new ArrayList<ItemBean>();
            items.add(banner.contentBean);
            DetailActivity.launch(context, null, null, items, 0);
        }
    };

    /**
     * Null when the banner carries no content that the app knows.
     */
    public static IPageSwitcher getInstance(BannerBean banner) {
        // A null banner or content gives null, so callers must check the result before calling
        // switchTo.
        if (banner == null || banner.contentBean == null) {
            return null;
        }
        ItemBean content = banner.contentBean;
        // An album or category without contentMetaInfo gives null instead of falling through to
        // DETAIL.
        if (content instanceof AlbumBean) {
            return ((AlbumBean) content).contentMetaInfo == null ? null : ALBUM;
        }
        if (content instanceof CategoryBean) {
            return ((CategoryBean) content).contentMetaInfo == null ? null : CATEGORY;
        }
        if (content instanceof SubjectBean) {
            return SUBJECT;
        }
        if (content instanceof WebBean) {
            return WEB;
        }
        if (content instanceof VwBean) {
            return VIDEO_WP;
        }
        // Any other ItemBean opens in DetailActivity as a list of one item.
        return DETAIL;
    }
}
