/*
 * Lists a module's categories and opens one on tap. The Factory carries the kind of items the
 * categories hold. It builds the categories URL from that module and stores the kind in the page's
 * arguments, where initParams reads it back. It also takes the tab colours from the kind when the
 * kind sets them. The page itself lists CategoryBean items; the stored kind only goes on to
 * CategoryActivity.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;

/**
 * The categories of a module; a tap opens the category's items (CategoryActivity).
 */
public class CategoryPage extends ItemListView<CategoryBean> {

    private static final String KEY_CONTENT_META_INFO = "ContentMetaInfo";

    /** The kind of items the categories hold */
    private ItemMetaInfo<?> mContentMetaInfo;

    public CategoryPage(Context context) {
        super(context);
    }

    public CategoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> contentMetaInfo) {
        return new Factory(contentMetaInfo);
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        mContentMetaInfo = (ItemMetaInfo<?>) args.getSerializable(KEY_CONTENT_META_INFO);
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        // Positions at or past the loaded count, for example 20 with 20 items loaded, do nothing.
        if (position < mItems.size()) {
            CategoryActivity.launch(getContext(), mItems.get(position), mContentMetaInfo);
        }
    }

    /**
     * The page's tab takes the colours of the module it belongs to.
     */
    protected static class Factory extends ItemListView.Factory<CategoryBean> {

        private ItemMetaInfo<?> mContentMetaInfo;

        protected Factory(ItemMetaInfo<?> contentMetaInfo) {
            // The items are CategoryBean, but the URL comes from the content module: the module's
            // list URL followed by /category.
            super(CategoryBean.getMetaInfo(), UrlUtil.getItemListUrl(contentMetaInfo.module) + "/category", PAGE_SIZE, null);
            mContentMetaInfo = contentMetaInfo;
        }

        @Override
        protected ItemListView<CategoryBean> makePage(Context context) {
            return new CategoryPage(context);
        }

        @Override
        protected Bundle makeArguments(Bundle args) {
            args = super.makeArguments(args);
            // Stored in the arguments so initParams can read it back into the page it configures.
            args.putSerializable(KEY_CONTENT_META_INFO, mContentMetaInfo);
            return args;
        }

        @Override
        protected int getTabBgResId() {
            // A value of 0 means the module sets no tab background of its own, so the default is
            // kept; the colour below follows the same rule.
            return mContentMetaInfo.tabBgResId == 0 ? super.getTabBgResId() : mContentMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mContentMetaInfo.tabColorResId == 0 ? super.getTabColorResId() : mContentMetaInfo.tabColorResId;
        }
    }
}
