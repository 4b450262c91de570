package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.Scrollable;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A page of items from the content server shown as a grid: it loads mRequestURL page by page
 * (skip, limit, order) into mItems, res.&lt;module&gt; through the meta info, until res.meta.more
 * says there is no more. The first page loads when the page is shown (onScrollIDLE, onSwitchIn),
 * the next ones when the list is scrolled to its end. Ads from the online config are put between
 * the rows. A tap opens the item's detail screen, which pages on through the same request.
 * <p>
 * Made by a Factory: constructor, then initParams with the factory's arguments.
 */
public class ItemListView<T extends ItemBean> extends ListView implements INavPage, IRefreshPage,
        AbsListView.OnScrollListener, BaseGridListViewAdapter.GridItemClickListener {

    private static final String tag = ItemListView.class.getSimpleName();

    /** Items asked for per page unless the factory says otherwise */
    public static final int PAGE_SIZE = 30;

    protected static final String KEY_META_INFO = "MetaInfo";
    protected static final String KEY_REQUEST_URL = "RequestURL";
    protected static final String KEY_PAGE_SIZE = "PageSize";
    protected static final String KEY_ORDER = "Order";

    /**
     * Told how the requests of a page end.
     */
    public interface RequestDataListsner {
        /**
         * A request succeeded but brought no items; noMore when the server has none after them.
         */
        void onSuccess(boolean noMore);

        void onFail();

        /**
         * After onSuccess, onFail or a request that brought items.
         */
        void onFinish();
    }

    protected ItemMetaInfo<T> mMetaInfo;
    protected ArrayList<T> mItems = new ArrayList<T>();
    protected ItemListAdapter<T> mItemAdapter;
    protected AsyncHttpClient mHttpClient;
    protected String mRequestURL;
    protected RequestParams mRequestParams;
    protected AsyncHttpClient.HTTP_TYPE mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
    /** Shows loading, failure or the end below the items */
    protected LoadingFooterView mFooterView;
    /** The big loading view shown while the first page loads, or why it failed */
    protected View mLoadingView;
    protected boolean mRequesting = false;
    /** The server has no items after those shown */
    protected boolean mNoMore = false;

    private boolean mLoadingViewShown = false;
    /** Counts requests so that the answer of a superseded one is dropped */
    private int mRequestSeq = 0;
    private RequestDataListsner mRequestDataListener;
    private float mDownY;

    public ItemListView(Context context) {
        this(context, null);
    }

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHttpClient = HttpClientSingleton.getInstance();
        setDivider(null);
        setSelector(android.R.color.transparent);
        setOnScrollListener(this);
        mFooterView = (LoadingFooterView) LayoutInflater.from(context).inflate(R.layout.loading_footer_view, this, false);
        mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {
            @Override
            public void onClick(View v) {
                requestItems();
            }
        });
        hideFooter();
        addFooterView(mFooterView, null, false);
        mLoadingView = LoadingViewManager.createLoadingView(context);
        OnClickListener retry = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // after a failure a tap on the loading view tries again
                if (!mRequesting) {
                    requestItems();
                }
            }
        };
        mLoadingView.setOnClickListener(retry);
        mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(retry);
    }

    /**
     * Takes what the factory made with makeArguments, then adds the headers and the adapter.
     */
    @SuppressWarnings("unchecked")
    protected void initParams(Bundle args) {
        mMetaInfo = (ItemMetaInfo<T>) args.getSerializable(KEY_META_INFO);
        mRequestURL = args.getString(KEY_REQUEST_URL);
        mRequestParams = new RequestParams();
        mRequestParams.put("limit", String.valueOf(args.getInt(KEY_PAGE_SIZE, PAGE_SIZE)));
        if (args.getString(KEY_ORDER) != null) {
            mRequestParams.put("order", args.getString(KEY_ORDER));
        }
        setPaddingTopAndBottom();
        initHeaderView();
        initAdapter(mItems);
    }

    /**
     * Adds the loading view; subclasses add their own headers after it.
     */
    protected void initHeaderView() {
        showLoadingView();
    }

    protected void initAdapter(List<T> items) {
        mItemAdapter = new ItemListAdapter<T>(getContext(), mMetaInfo, items);
        mItemAdapter.setOnGridClickListener(this);
        setAdapter(mItemAdapter);
    }

    /**
     * The list keeps the cells' own gap (metaInfo.padding) above its first and below its last row.
     */
    protected void setPaddingTopAndBottom() {
        int padding = mMetaInfo == null ? 0 : DeviceUtil.dip2px(getContext(), mMetaInfo.padding);
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        setClipToPadding(false);
    }

    public RequestDataListsner getRequestDataListener() {
        return mRequestDataListener;
    }

    public void setRequestDataListener(RequestDataListsner listener) {
        mRequestDataListener = listener;
    }

    /**
     * Asks for the page after the items shown (the first page when there are none). A request
     * already running is left alone unless the list was emptied since, e.g. for a new keyword:
     * then the running one is superseded.
     */
    @SuppressWarnings("unchecked")
    protected void requestItems() {
        if (mRequestURL == null || (mRequesting && !mItems.isEmpty())) {
            return;
        }
        mRequesting = true;
        final int seq = ++mRequestSeq;
        final boolean firstPage = mItems.isEmpty();
        if (firstPage) {
            mNoMore = false;
            showLoadingView();
            LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
            hideFooter();
        } else {
            mFooterView.showNoMore(false);
            mFooterView.showLoadingView();
            mFooterView.setText(R.string.loading);
        }
        // skip counts the server's items only, not the ads and placeholders put between them
        int skip = mItems.size() - DatasUtil.countSkip(mMetaInfo, (List<ItemBean>) (List) mItems);
        mRequestParams.put("skip", String.valueOf(skip));
        LogUtil.i(tag, "requestItems url = " + mRequestURL + " params = " + mRequestParams);

        JsonHttpResponseHandler<Page<T>> handler = new JsonHttpResponseHandler<Page<T>>() {
            @Override
            protected Page<T> parseResponse(String rawJsonData) throws Throwable {
                Page<T> page = new Page<T>();
                page.items = mMetaInfo.getItemListFromJson(rawJsonData);
                JSONObject meta = new JSONObject(rawJsonData).getJSONObject("res").optJSONObject("meta");
                page.more = meta != null && meta.optBoolean("more");
                return page;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Page<T> response) {
                if (seq == mRequestSeq) {
                    onItemsLoaded(firstPage, rawJsonResponse, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Page<T> errorResponse) {
                if (seq == mRequestSeq) {
                    LogUtil.e(tag, "request failed: " + throwable);
                    onRequestFailed(firstPage);
                }
            }

            @Override
            public void onFinish() {
                if (seq != mRequestSeq) {
                    return;
                }
                mRequesting = false;
                closeLoadingView();
                if (mRequestDataListener != null) {
                    mRequestDataListener.onFinish();
                }
            }
        };
        mHttpClient = HttpClientSingleton.getInstance();
        if (mRequestType == AsyncHttpClient.HTTP_TYPE.POST) {
            mHttpClient.post(getContext(), mRequestURL, mRequestParams, handler);
        } else {
            mHttpClient.get(getContext(), mRequestURL, mRequestParams, handler);
        }
    }

    /**
     * One answer: its items and whether the server has more after them.
     */
    private static class Page<T> {
        List<T> items;
        boolean more;
    }

    @SuppressWarnings("unchecked")
    private void onItemsLoaded(boolean firstPage, String json, Page<T> page) {
        boolean hasHeader = firstPage && parseJsonForHeaderView(json);
        List<T> items = page.items == null ? new ArrayList<T>() : new ArrayList<T>(page.items);
        mNoMore = !page.more || items.isEmpty();
        if (Const.PARAMS.HAS_AD && !items.isEmpty()) {
            List<ItemBean> beans = (List<ItemBean>) (List) items;
            DatasUtil.insertAdGdtBeans(getContext(), mMetaInfo, beans, String.valueOf(mMetaInfo.columns),
                    mItems.size() / Math.max(1, mMetaInfo.columns));
            DatasUtil.metaDatas(mMetaInfo, beans);
        }
        mItems.addAll(items);
        mItemAdapter.notifyDataSetChanged();
        if (items.isEmpty() && mRequestDataListener != null) {
            mRequestDataListener.onSuccess(mNoMore);
        }
        if (mItems.isEmpty()) {
            hideFooter();
            if (!hasHeader) {
                handleEmptyResult();
            }
            return;
        }
        resetBackground();
        mFooterView.showNoMore(mNoMore);
        mFooterView.showLoadingView();
        mFooterView.setText(R.string.loading);
    }

    private void onRequestFailed(boolean firstPage) {
        if (firstPage) {
            showRequestFailed();
        } else {
            mFooterView.showNoMore(false);
            mFooterView.hideLoadingView();
            mFooterView.setText(R.string.load_failed_retry);
        }
        if (mRequestDataListener != null) {
            mRequestDataListener.onFail();
        }
    }

    /**
     * Builds the headers that the first page's answer carries besides the items; true when it
     * carried any, so that no items alone is no empty result.
     */
    protected boolean parseJsonForHeaderView(String json) {
        return false;
    }

    /**
     * The first page brought nothing to show: the page says "no result".
     */
    protected void handleEmptyResult() {
        closeLoadingView();
        setBackgroundResource(R.drawable.no_result);
    }

    /**
     * Items arrived: undoes what handleEmptyResult showed.
     */
    protected void resetBackground() {
        setBackgroundResource(0);
    }

    /**
     * The first page could not be loaded: the loading view says so and a tap on it tries again.
     */
    protected void showRequestFailed() {
        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
    }

    private void showLoadingView() {
        if (!mLoadingViewShown) {
            mLoadingViewShown = true;
            addHeaderView(mLoadingView, null, false);
        }
    }

    /**
     * Takes the big loading view away once the first page is there; a failure keeps it to tell.
     */
    public void closeLoadingView() {
        if (mLoadingViewShown && (!mItems.isEmpty() || mNoMore)) {
            mLoadingViewShown = false;
            removeHeaderView(mLoadingView);
        }
    }

    private void hideFooter() {
        mFooterView.showNoMore(false);
        mFooterView.getLoadLayout().setVisibility(View.GONE);
    }

    /**
     * Drops the items and loads the first page again.
     */
    @Override
    public void refreshData() {
        mItems.clear();
        mItemAdapter.notifyDataSetChanged();
        requestItems();
    }

    private void loadIfEmpty() {
        if (mItems.isEmpty() && !mRequesting) {
            requestItems();
        }
    }

    /**
     * The page is shown in its pager: the first time it loads its items.
     */
    @Override
    public void onScrollIDLE() {
        loadIfEmpty();
    }

    @Override
    public void onSwitchIn(int from) {
        loadIfEmpty();
    }

    @Override
    public void onSwitchOut(int to) {
    }

    @Override
    public void onScrollTop() {
        setSelection(0);
    }

    /**
     * Near the end of the list the next page is asked for.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mRequesting && !mNoMore && !mItems.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestItems();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * True while the first row is shown from its top.
     */
    public boolean atTop() {
        return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    /**
     * A drag is also told to the Scrollable layout around the page, which moves its bars with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            for (ViewParent p = getParent(); p != null; p = p.getParent()) {
                if (p instanceof Scrollable) {
                    ((Scrollable) p).onScroll(mDownY - ev.getY());
                    break;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Opens the item's detail screen with this page's request, so that it pages on from there.
     * Ads and placeholders are left out of what it shows.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onGridItemClicked(View view, int position, long id) {
        if (position >= mItems.size()) {
            return;
        }
        T item = mItems.get(position);
        if (item.resType != mMetaInfo.type || item.isAdBean) {
            return;
        }
        ArrayList<ItemBean> list = new ArrayList<ItemBean>(mItems);
        DatasUtil.cleanOtherDatas(list, mMetaInfo);
        int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
        DetailActivity.launch(getContext(), mMetaInfo, mRequestURL, mRequestParams, mRequestType,
                list, position - offset, false);
    }

    @Override
    public String[] getURLs() {
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, getClass().getSimpleName() };
    }

    /**
     * Makes an ItemListView page and its tab. The tab shows the title when there is one, else the
     * tab name; its colours are the meta info's.
     */
    public static abstract class Factory<T extends ItemBean> extends PageWithTabFactory {

        protected ItemMetaInfo<T> mMetaInfo;
        protected String mTitle;
        protected String mRequestURL;
        protected int mPageSize = PAGE_SIZE;
        protected String mOrderType;
        protected int mTabNameResId;

        /**
         * pageSize items per request in orderType ("new", "hot"; null: the server's order).
         */
        protected Factory(ItemMetaInfo<T> metaInfo, String requestURL, int pageSize, String orderType) {
            mMetaInfo = metaInfo;
            mRequestURL = requestURL;
            mPageSize = pageSize;
            mOrderType = orderType;
        }

        protected Factory(ItemMetaInfo<T> metaInfo, String title, String requestURL, int tabNameResId, String orderType) {
            mMetaInfo = metaInfo;
            mTitle = title;
            mRequestURL = requestURL;
            mTabNameResId = tabNameResId;
            mOrderType = orderType;
        }

        protected abstract ItemListView<T> makePage(Context context);

        /**
         * What the page's initParams reads.
         */
        protected Bundle makeArguments(Bundle args) {
            args.putSerializable(KEY_META_INFO, mMetaInfo);
            args.putString(KEY_REQUEST_URL, mRequestURL);
            args.putInt(KEY_PAGE_SIZE, mPageSize);
            args.putString(KEY_ORDER, mOrderType);
            return args;
        }

        @Override
        public View createPage(Context context) {
            ItemListView<T> page = makePage(context);
            page.initParams(makeArguments(new Bundle()));
            return page;
        }

        protected int getTabNameResId() {
            return mTabNameResId != 0 ? mTabNameResId : mMetaInfo.nameResId;
        }

        /**
         * 0 in the meta info means the default selector; the same for the text colour.
         */
        protected int getTabBgResId() {
            return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
        }

        protected int getTabColorResId() {
            return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
        }

        @Override
        public View createTab(Context context) {
            View tab = LocalPage.newTab(context, getTabNameResId(), getTabBgResId(), getTabColorResId());
            if (mTitle != null) {
                ((TextView) tab.findViewById(R.id.tab_name)).setText(mTitle);
            }
            return tab;
        }
    }
}
