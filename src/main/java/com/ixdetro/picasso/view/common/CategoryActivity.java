/*
 * Runs ContentActivity with two tabs for one category. Both factories use the module's list URL
 * plus /category/{id}: one for the new list and one for the hot list, named new and hot in the
 * same order. The category comes from this class's intent extra, and the item kind from the base
 * class's KEY_META_INFO.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items of one category, the newest and the most popular, under the category's name.
 */
public class CategoryActivity extends ContentActivity {

    private static final String KEY_CATEGORY = "Category";

    private CategoryBean mCategory;

    /**
     * metaInfo: the kind of items the category holds.
     */
    public static void launch(Context context, CategoryBean category, ItemMetaInfo metaInfo) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(KEY_META_INFO, metaInfo);
        intent.putExtra(KEY_CATEGORY, (Parcelable) category);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so mCategory is ready if the base calls getTitleText or
        // getPageFactories during its own onCreate.
        mCategory = getIntent().getParcelableExtra(KEY_CATEGORY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence getTitleText() {
        return mCategory.name;
    }

    @Override
    protected List<PageWithTabFactory> getPageFactories() {
        // A category id of 7 gives the module's list URL followed by /category/7.
        String url = UrlUtil.getItemListUrl(mMetaInfo.module) + "/category/" + mCategory.id;
        List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
        // The order here must match getPageNames, which lists new and then hot.
        factories.add(ContentPage.getFactoryForNewList(mMetaInfo, url, false, false, null));
        factories.add(ContentPage.getFactoryForHotList(mMetaInfo, url, false));
        return factories;
    }

    @Override
    protected List<String> getPageNames() {
        return Arrays.asList("new", "hot");
    }

    @Override
    public String[] getURLs() {
        // Both fields may be null when the intent lacked them, so empty strings are used instead.
        return new String[] { getClass().getSimpleName(), mMetaInfo == null ? "" : mMetaInfo.module,
                mCategory == null ? "" : mCategory.id };
    }
}
