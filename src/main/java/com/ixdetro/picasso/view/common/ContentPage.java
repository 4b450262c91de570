/*
 * Builds a paged item list whose request URL, sort and options come from a Factory. makeArguments
 * writes the flags and extra parameters into a Bundle, and initParams reads them back. initParams
 * adds the extra "key=value" pairs to mRequestParams. When big categories are on, it also puts two
 * sideways-scrolling button rows into one list header and fetches the module's categories into the
 * first row. Tapping a button rewrites mRequestURL and calls refreshData. mAllItemsURL holds the
 * starting URL so the "all" button can return to it. The second row is rebuilt with the chosen
 * category's tags on each category choice.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.DeviceUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The list of a module's items in one order: the module's lists, a category's, an album's, a
 * user's favourites or uploads. With showBigCate a row of the module's categories above the items
 * narrows the list to one category; with showSubCate a second row offers the chosen category's
 * tags, each narrowing it to the items found by that word.
 */
public class ContentPage<T extends ItemBean> extends ItemListView<T> {

    protected static final String KEY_SHOW_BIG_CATE = "ShowBigCate";
    protected static final String KEY_SHOW_SUB_CATE = "ShowSubCate";
    protected static final String KEY_EXTRA_PARAMS = "ExtraParams";

    /**
     * Read from the arguments. It decides whether choosing a category fills the tag row.
     */
    private boolean mShowSubCate;
    /** The list before a category narrowed it */
    private String mAllItemsURL;
    /**
     * Both rows exist only when KEY_SHOW_BIG_CATE was set, and otherwise stay null. Buttons that
     * touch them are created only in that case.
     */
    private LinearLayout mBigCateBar;
    private LinearLayout mSubCateBar;

    public ContentPage(Context context) {
        super(context);
    }

    public ContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The only factory that passes extraParams through. It sorts by "new" and may show both
     * category rows.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForNewList(ItemMetaInfo<T> metaInfo, String url,
            boolean showBigCate, boolean showSubCate, ArrayList<String> extraParams) {
        return new Factory<T>(metaInfo, url, PAGE_SIZE, "new", showBigCate, showSubCate, extraParams, R.string.tab_new);
    }

    /**
     * Hot lists never get a tag row or extra parameters.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForHotList(ItemMetaInfo<T> metaInfo, String url,
            boolean showBigCate) {
        return new Factory<T>(metaInfo, url, PAGE_SIZE, "hot", showBigCate, false, null, R.string.tab_hot);
    }

    /**
     * All avatars, the newest first.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForAvatarAllList(ItemMetaInfo<T> metaInfo, String url) {
        return new Factory<T>(metaInfo, url, PAGE_SIZE, "new", false, false, null, R.string.tab_all);
    }

    /**
     * A user's favourites or uploads of one module (url), named after the module.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String url,
            boolean showBigCate) {
        return getFactoryForUserFavList(metaInfo, url, showBigCate, false);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String url,
            boolean showBigCate, boolean showSubCate) {
        return new Factory<T>(metaInfo, url, PAGE_SIZE, "new", showBigCate, showSubCate, null, metaInfo.nameResId);
    }

    /**
     * extraParams are "key=value" request parameters added to every request.
     */
    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        // This runs after super.initParams because it adds to mRequestParams and copies
        // mRequestURL. Parsing splits at the first '=': "order=hot" gives order → hot, and "a=b=c"
        // gives a → b=c. Entries such as "=x" or "flag", where eq is not above 0, are skipped.
        ArrayList<String> extraParams = args.getStringArrayList(KEY_EXTRA_PARAMS);
        if (extraParams != null) {
            for (String param : extraParams) {
                int eq = param.indexOf('=');
                if (eq > 0) {
                    mRequestParams.put(param.substring(0, eq), param.substring(eq + 1));
                }
            }
        }
        mShowSubCate = args.getBoolean(KEY_SHOW_SUB_CATE);
        if (args.getBoolean(KEY_SHOW_BIG_CATE)) {
            // Saved before any category can overwrite mRequestURL.
            mAllItemsURL = mRequestURL;
            LinearLayout bars = new LinearLayout(getContext());
            bars.setOrientation(LinearLayout.VERTICAL);
            mBigCateBar = addCateBar(bars);
            mSubCateBar = addCateBar(bars);
            // Both rows share one vertical header. The tag row stays empty until a category with
            // tags is chosen.
            addHeaderView(bars, null, false);
            requestCategories();
        }
    }

    /**
     * Each row is a horizontal LinearLayout wrapped in a HorizontalScrollView, so a long row
     * scrolls sideways instead of wrapping.
     */
    private LinearLayout addCateBar(LinearLayout bars) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout bar = new LinearLayout(getContext());
        scroll.addView(bar);
        bars.addView(scroll);
        return bar;
    }

    /**
     * The module's categories fill the first row, behind "all".
     */
    private void requestCategories() {
        // Requests the module's item-list URL plus "/category". On success, "all" comes first,
        // already selected and with a null category, followed by one button per category in the
        // response's order.
        HttpClientSingleton.getInstance().get(getContext(), UrlUtil.getItemListUrl(mMetaInfo.module) + "/category",
                new JsonHttpResponseHandler<List<CategoryBean>>() {
                    @Override
                    protected List<CategoryBean> parseResponse(String rawJsonData) throws Throwable {
                        return CategoryBean.getMetaInfo().getItemListFromJson(rawJsonData);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CategoryBean> response) {
                        addCateButton(mBigCateBar, getContext().getString(R.string.tab_all), null, null).setSelected(true);
                        for (CategoryBean category : response) {
                            addCateButton(mBigCateBar, category.name, category, null);
                        }
                    }
                });
    }

    /**
     * A category (or all items, without one) or one of its tags; choosing it marks it in its row
     * and loads its list anew.
     */
    private TextView addCateButton(final LinearLayout bar, String name, final CategoryBean category, final String tag) {
        // Padding is 10 dp across and half that vertically, using integer halving. At 3x density
        // that is 30 px and 15 px; an odd 25 px would give 12.
        final TextView button = new TextView(getContext());
        int padding = DeviceUtil.dip2px(getContext(), 10);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setGravity(Gravity.CENTER);
        button.setText(name);
        button.setTextColor(getResources().getColorStateList(R.color.selector_tab_name_text));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button is marked, and only within its own row. The other row keeps its
                // marks.
                for (int i = 0; i < bar.getChildCount(); i++) {
                    bar.getChildAt(i).setSelected(bar.getChildAt(i) == button);
                }
                // A button in the first row chooses a category. A tag button replaces the URL with
                // the keyword list for its tag and does not use the category it carries.
                if (bar == mBigCateBar) {
                    chooseCategory(category);
                } else {
                    mRequestURL = UrlUtil.getKeywordItemListUrl(mMetaInfo.module, tag);
                    refreshData();
                }
            }
        });
        bar.addView(button);
        return button;
    }

    private void chooseCategory(CategoryBean category) {
        // A null category comes from the "all" button and restores the saved URL. Otherwise the
        // URL becomes the module's list URL plus "/category/" and the category id.
        mRequestURL = category == null ? mAllItemsURL
                : UrlUtil.getItemListUrl(mMetaInfo.module) + "/category/" + category.id;
        mSubCateBar.removeAllViews();
        // Tag buttons are rebuilt only for a real category when mShowSubCate is set, so choosing
        // "all" leaves the tag row empty.
        if (mShowSubCate && category != null) {
            for (String tag : category.tags) {
                addCateButton(mSubCateBar, tag, category, tag);
            }
        }
        refreshData();
    }

    @Override
    public String[] getURLs() {
        // Returns the module and the "order" request parameter, each given as "" when missing.
        String order = mRequestParams == null ? null : mRequestParams.get("order");
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, order == null ? "" : order };
    }

    /**
     * A ContentPage of metaInfo's items from prefix, pageSize per request in order sort, its tab
     * named nameResId.
     */
    public static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {

        protected boolean mShowBigCate;
        protected boolean mShowSubCate;
        protected ArrayList<String> mExtraParams;

        public Factory(ItemMetaInfo<T> metaInfo, String prefix, int pageSize, String sort, boolean showBigCate,
                boolean showSubCate, ArrayList<String> extraParams, int nameResId) {
            super(metaInfo, prefix, pageSize, sort);
            mShowBigCate = showBigCate;
            mShowSubCate = showSubCate;
            mExtraParams = extraParams;
            // Replaces the tab name set by the superclass constructor with the one given.
            mTabNameResId = nameResId;
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            // Subclasses override this to build their own page type with the same arguments.
            return new ContentPage<T>(context);
        }

        @Override
        protected Bundle makeArguments(Bundle args) {
            // The superclass fills the Bundle first, then the keys read back by
            // ContentPage.initParams are added.
            args = super.makeArguments(args);
            args.putBoolean(KEY_SHOW_BIG_CATE, mShowBigCate);
            args.putBoolean(KEY_SHOW_SUB_CATE, mShowSubCate);
            args.putStringArrayList(KEY_EXTRA_PARAMS, mExtraParams);
            return args;
        }
    }
}
