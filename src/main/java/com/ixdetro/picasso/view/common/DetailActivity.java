/*
 * Shows a swipeable detail pager for a list of items. A static launch call trims the caller's list
 * to a window of at most 21 non-null items around the tapped one. It adds a "skip" offset to the
 * paging parameters and passes everything through intent extras. onCreate reads these back and,
 * when asked, fetches the full detail of the selected item behind a loading overlay; initView then
 * builds the DetailPagerAdapter and wires the toolbar. Page-scroll callbacks feed a static list of
 * idle listeners and a "no more" toast at the ends, while a per-module preference counter tracks
 * downloads finished here.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ixdetro.http.AsyncHttpClient.HTTP_TYPE;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager.RequestResultType;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.ShowVideoAdsUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.RateTLUtils;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 详情
 *
 * @param <T>
 */
public class DetailActivity<T extends ItemBean> extends GeneralActivity implements OnPageChangeListener, OnClickListener {
    private static final String TAG = DetailActivity.class.getSimpleName();

    /**
     * Extra keys shared by launch, which writes the bundle, and onCreate, which reads it; the
     * metadata extra uses the literal "MetaInfo" in both places instead of a constant.
     */
    private static final String REQUEST_TYPE = "request_type";
    private static final String KEY_REQUEST_URL = "RequestURL";
    private static final String KEY_REQUEST_PARAMS = "RequestParams";
    private static final String KEY_ITEMS = "Items";
    private static final String KEY_ITEM_INDEX = "ItemIndex";
    private static final String KEY_NEED_LOADING = "key_need_loading";

    /**
     * Window length: launch passes at most this many items to the activity.
     */
    private static final int COUMT = 21;
    /**
     * Items kept on each side of the tapped item before the window is shifted to fill COUMT at a
     * list end.
     */
    private static final int COUMT_SIDE = 10;

    protected String mRequestURL;
    protected RequestParams mRequestParams;
    protected HTTP_TYPE mRequestType = HTTP_TYPE.GET;
    protected ArrayList<T> mItems;
    protected int mItemIndex;
    protected DetailPagerAdapter<T> mAdapter;
    protected ArrayList<Integer> mAdPositions;
    protected DetailViewPager mViewPager;
    protected ItemMetaInfo<T> mMetaInfo;
    private static final String PORTRAIT_GUIDE = "PORTRAIT_GUIDE";
    private TextView mTitleView;
    private TextView mLocalNum;
    private ImageButton mSearch;
    private ImageButton mUser;
    private DownLoadFinishListener mDownLoadFinishListener;
    private RelativeLayout mBackLayout;
    /**
     * 是否需要先加载详情数据
     */
    private boolean mNeedLoad;
    /**
     * Set by onPageScrolled when two scroll callbacks in a row carry zero offset, as when dragging
     * against a pager end; read when the pager settles to decide on the no-more toast.
     */
    private boolean mMoveHasMore = false;

    /**
     * Static, so it is shared by every DetailActivity instance and by anything registered through
     * addScrollIDLEListener; onDestroy empties it.
     */
    private static ArrayList<ViewPagerScrollIDLEListener> mIdleListeners = new ArrayList<ViewPagerScrollIDLEListener>();
    /**
     * 监听滑动是否停止
     */
    public static interface ViewPagerScrollIDLEListener {
        /**
         * Called with the current page when the pager settles, except when the no-more toast is
         * shown instead.
         */
        public void scrollIDLE(int index);

        /**
         * Called from each onPageScrolled that carries movement.
         */
        public void scroll();
    }

    public static void addScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.add(listener);
    }

    public static void removeScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.remove(listener);
    }

    /**
     * The list is iterated directly, so a listener must not add or remove listeners from inside
     * the callback.
     */
    public static void notifyScrollIDLEListener(int index) {
        for (ViewPagerScrollIDLEListener l : mIdleListeners) {
            l.scrollIDLE(index);
        }
    }

    public static void notifyScrollListener() {
        for (ViewPagerScrollIDLEListener l : mIdleListeners) {
            l.scroll();
        }
    }

    /**
     * Defaults to GET; this overload and the next two pass no loading step and no metadata, so
     * onCreate falls back to the tapped item's own metaInfo().
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends ItemBean> void launch(Context context,
                                                   String requestURL, RequestParams requestParams, ArrayList<T> items,
                                                   int index) {
        launch(context, requestURL, requestParams, HTTP_TYPE.GET, items, index);
    }

    public static <T extends ItemBean> void launch(Context context,
                                                   String requestURL, RequestParams requestParams, HTTP_TYPE httpType,
                                                   ArrayList<T> items, int index) {
        launch(context, requestURL, requestParams, httpType, items, index, false);
    }

    public static <T extends ItemBean> void launch(Context context,
                                                   String requestURL, RequestParams requestParams, HTTP_TYPE httpType,
                                                   ArrayList<T> items, int index, boolean needLoading) {
        launch(context, null, requestURL, requestParams, httpType, items, index, needLoading);
    }

    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo metaInfo,
                                                   String requestURL, RequestParams requestParams, HTTP_TYPE httpType,
                                                   ArrayList<T> items, int index, boolean needLoading) {
        // An index past the end starts nothing; a negative index throws from items.get.
        if (index >= items.size()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        ArrayList<T> result;

        // The tapped item is taken before nulls are dropped, so its position is looked up again in
        // the filtered list.
        T item = items.get(index);
        ArrayList<T> temp = new ArrayList<T>(items);
        // Each null in items removes one null from temp, so temp ends with none.
        for (T entry : items) {
            if (entry == null) {
                temp.remove(entry);
            }
        }
        items = temp;

        int size = items.size();
        int positionInItems = items.indexOf(item);
        // Builds a window [min, max] of up to COUMT items. With 50 items and position 3, min = -7
        // and max = 13; the negative start moves max to 20 and min to 0, giving items 0..20. With
        // position 45, max is clamped to 49 and the short span moves min to 29, giving 29..49.
        // With 5 items everything clamps to 0..4.
        int positionInItemsMin = positionInItems - COUMT_SIDE;
        int positionInItemsMax = positionInItems + COUMT_SIDE;
        if (positionInItemsMin < 0) {
            positionInItemsMax -= positionInItemsMin;
            positionInItemsMin = 0;
        }
        if (positionInItemsMax > size - 1) {
            positionInItemsMax = size - 1;
        }
        if (positionInItemsMax - positionInItemsMin < COUMT - 1) {
            positionInItemsMin = positionInItemsMax - COUMT + 1;
        }
        if (positionInItemsMin < 0) {
            positionInItemsMin = 0;
        }
        result = new ArrayList<T>();
        // subList returns a List view, so it is copied into an ArrayList, which
        // putParcelableArrayList needs.
        result.addAll(items.subList(positionInItemsMin, positionInItemsMax + 1));

        // Without request params, no paging params are passed and the extra holds null.
        RequestParams windowParams = null;
        if (requestParams != null) {
            windowParams = new RequestParams(requestParams);
            // skip is the filtered-list index of the window's first item, so paging requests start
            // at the window's edge; with metaInfo, the value DatasUtil.countOffsetRe returns is
            // subtracted.
            int skip = items.indexOf(result.get(0));
            LogUtil.i(TAG, "skip = " + skip);
            LogUtil.i(TAG, "metaInfo = " + metaInfo);
            if (metaInfo != null) {
                skip -= DatasUtil.countOffsetRe(items, metaInfo, skip);
            }
            windowParams.put("skip", skip + "");
            LogUtil.i(TAG, "fix skip = " + skip);
        }

        LogUtil.i(TAG, "result.size = " + result.size());
        LogUtil.i(TAG, "requestURL = " + requestURL);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_URL, requestURL);
        bundle.putSerializable(KEY_REQUEST_PARAMS, windowParams);
        bundle.putParcelableArrayList(KEY_ITEMS, result);
        // Index of the tapped item inside the window, e.g. 3 in the 0..20 window, or 16 for
        // position 45 in the 29..49 window.
        bundle.putInt(KEY_ITEM_INDEX, result.indexOf(item));
        bundle.putSerializable(REQUEST_TYPE, httpType);
        bundle.putBoolean(KEY_NEED_LOADING, needLoading);
        bundle.putSerializable("MetaInfo", metaInfo);

        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtras(bundle);

        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "" + (endTime - startTime));

        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();

        // Expects the extras written by launch; getExtras returning null would throw on the next
        // line.
        Bundle bundle = getIntent().getExtras();
        mRequestURL = bundle.getString(KEY_REQUEST_URL);
        mRequestParams = (RequestParams) bundle.getSerializable(KEY_REQUEST_PARAMS);
        mRequestType = (HTTP_TYPE) bundle.getSerializable(REQUEST_TYPE);
        mItems = bundle.getParcelableArrayList(KEY_ITEMS);
        mItemIndex = bundle.getInt(KEY_ITEM_INDEX);
        mMetaInfo = (ItemMetaInfo<T>) bundle.getSerializable("MetaInfo");
        // Without metadata in the intent, the selected item's own metaInfo() is used, so
        // mItemIndex must point at a real item in mItems.
        if (mMetaInfo == null) {
            mMetaInfo = (ItemMetaInfo<T>) mItems.get(mItemIndex).metaInfo();
        }
        mNeedLoad = bundle.getBoolean(KEY_NEED_LOADING);
        // Makes the download-count preference key specific to the metadata, e.g. local_tip_num
        // followed by mMetaInfo.name.
        LOCAL_TIP_NUM += mMetaInfo.name;

        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "" + (endTime - startTime));

        setContentView(R.layout.detail_activity);
        // Must follow setContentView, since both the loading overlay and initView look up views in
        // this layout.
        initViewAndData();

        // Invoked through getDownLoadFinishListener; it adds one to the badge number, shows the
        // badge and stores the count under the per-module key. A badge text that does not parse,
        // or a badge not yet found because initView has not run, is caught and the count stays as
        // it is.
        mDownLoadFinishListener = new DownLoadFinishListener() {
            @Override
            public void onFinish() {
                String num = mLocalNum.getText().toString();
                try {
                    int n = Integer.parseInt(num);
                    n++;
                    mLocalNum.setText(String.format("%s", n));
                    mLocalNum.setVisibility(View.VISIBLE);
                    // 下载完成后累加本地数量
                    PrefUtil.putInt(DetailActivity.this, LOCAL_TIP_NUM, n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 手动页面统计
        manualAnalysisPage();

        // The portrait guide is shown only while the preference flag is unset, and the flag is
        // written as soon as the guide appears, not when it is tapped away.
        if (mMetaInfo != null && mMetaInfo.module.equalsIgnoreCase(PortraitWpBean.getMetaInfo().module)
                && !PrefUtil.getBoolean(this, PORTRAIT_GUIDE, false)) {
            findViewById(R.id.portrait_cover_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.portrait_cover_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            PrefUtil.putBoolean(this, PORTRAIT_GUIDE, true);
        }

        // Shows either the rating dialog or a full-screen video ad, never both; isShowRateDialog
        // lets onPause and onResume notice the round trip to rating.
        if (RateTLUtils.showRateDialog(this)) {
            isShowRateDialog = true;
        } else {
            if (ShowVideoAdsUtils.isShowInterVideo(this)) {
                // 加载全屏视频广告
                ArkVideoCallbacks videoListener = new ArkVideoCallbacks() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onLoadAdsError(String msg) {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }
                };
                ADTool.getADTool().getManager().getVideoWrapper().loadFullDirect(DetailActivity.this, videoListener);
            }
        }
    }

    /**
     * 重置本地收藏个数
     */
    private void resetLocalTipNum() {
        // The stored count is cleared first, so it is reset even when this runs before initView
        // has found the badge view.
        PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
        if (mLocalNum == null) {
            return;
        }
        mLocalNum.setVisibility(View.GONE);
        mLocalNum.setText("0");
    }

    @Override
    protected void onDestroy() {
        /**
         * 退出的时候清除数字
         */
        resetLocalTipNum();
        // Empties the static listener list as a whole, not just the entries tied to this instance.
        mIdleListeners.removeAll(mIdleListeners);
        super.onDestroy();
    }

    /**
     * 初始化view和data
     */
    private void initViewAndData() {
        // Without the loading flag, the items from the intent are shown as they are.
        if (!mNeedLoad) {
            initView();
            return;
        }

        try {
            final View loadingView = LoadingViewManager.createLoadingView(this);
            final ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
            // Removing first keeps addView from failing if the overlay were already a child; on a
            // fresh view it does nothing.
            rootLayoutView.removeView(loadingView);
            rootLayoutView.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            View view = loadingView.findViewById(R.id.loading_failed_try);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry puts the overlay back into its loading state before asking again.
                    LoadingViewManager.resetLoadingState(loadingView, RequestResultType.Loading);
                    requestItemDetail(rootLayoutView, loadingView);
                }
            });

            view = loadingView.findViewById(R.id.network_disconnection_btn);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a connection this behaves like retry; without one it opens the system
                    // settings screen.
                    if (NetUtil.hasConnection(v.getContext())) {
                        LoadingViewManager.resetLoadingState(loadingView, RequestResultType.Loading);
                        requestItemDetail(rootLayoutView, loadingView);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        v.getContext().startActivity(intent);
                    }
                }
            });

            requestItemDetail(rootLayoutView, loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void requestItemDetail(final ResizeRelativeLayout rootLayoutView, final View loadingView) {
        // Fetches the full record of the selected item by module and item id.
        String url = UrlUtil.getItemDetailUrl(mMetaInfo.module, mItems.get(mItemIndex).id);
        HttpClientSingleton.getInstance().get(this, url, new JsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String jsonString, T response) {
                // A null parsed item throws inside the callback instead of reaching initView.
                if (response == null) {
                    throw new NullPointerException("response is null, please check");
                }
                rootLayoutView.removeView(loadingView);
                // The fetched item replaces the summary at the same index, so the adapter built by
                // initView sees the full record.
                mItems.set(mItemIndex, response);
                initView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String jsonString, T response) {
                // initView has not run yet, so the back area gets its click listener here to let
                // the user leave the failed screen.
                View view = findViewById(R.id.detail_activity_back_layout);
                if (view != null) {
                    view.setOnClickListener(DetailActivity.this);
                }
                LoadingViewManager.resetLoadingState(loadingView, RequestResultType.Failed);
                ToastUtil.showToast(DetailActivity.this, R.string.op_failed);
            }

            @Override
            protected T parseResponse(String jsonString)
                    throws Throwable {
                // Parses the item from the "res" field of the reply using the module's metadata.
                return mMetaInfo.getItemFromJson(jsonString, "res", mMetaInfo.module);
            }
        });
    }

    /**
     * Runs after the layout is set, either directly from initViewAndData or after the detail fetch
     * succeeds.
     */
    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.detail_title);
        mTitleView.setText(mMetaInfo.nameResId);

        /**
         * 本地收藏
         */
        mLocalNum = (TextView) findViewById(R.id.dfunum);
        mSearch = (ImageButton) findViewById(R.id.imageButton3);
        mUser = (ImageButton) findViewById(R.id.imageButton2);
        mBackLayout = (RelativeLayout) findViewById(R.id.detail_activity_back_layout);
        mViewPager = (DetailViewPager) findViewById(R.id.detail_viewpager);
        // Opening the detail screen starts the download badge from zero.
        resetLocalTipNum();
        // The adapter receives the URL, paging params and request type along with the window and
        // start index; its previousHasMore and nextHasMore are read later on scroll.
        mAdapter = new DetailPagerAdapter<T>(this, mViewPager,
                getSupportFragmentManager(), mMetaInfo,
                HttpClientSingleton.getInstance(), mRequestURL,
                mRequestParams, mRequestType, mItems, mItemIndex
        );

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mItemIndex);
        mViewPager.setOnPageChangeListener(this);
        mSearch.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mUser.setOnClickListener(this);

        // The page listener was attached after setCurrentItem, so the first page is reported here.
        eventPage(mItemIndex);

        // A one-time guide for type 3 metadata that points at SlSettingActivity; the preference
        // flips to false once the overlay is added.
        if (mMetaInfo != null && mMetaInfo.type == 3 && PrefUtil.getBoolean(this, "first_into_sl_detail", true)) {
            final View sl_detail_guideView = LayoutInflater.from(this).inflate(R.layout.sl_detail_guide, null);
            TextView tipView = (TextView) sl_detail_guideView.findViewById(R.id.sl_guide_tip);

            String text = "<font color=\"#ffffff\">更多锁屏设置</font><br/><font color=\"#ffffff\">请戳这里</font>";
            tipView.setText(Html.fromHtml(text));

            sl_detail_guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sl_detail_guideView.setVisibility(View.GONE);
                }
            });

            // Any touch hides the guide; returning false leaves the event to normal handling, so
            // clicks still fire.
            sl_detail_guideView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    LogUtil.i(TAG, "sl_detail_guideView setOnTouchListener");
                    sl_detail_guideView.setVisibility(View.GONE);
                    return false;
                }
            });

            View icon = sl_detail_guideView.findViewById(R.id.sl_guide_icon);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sl_detail_guideView.setVisibility(View.GONE);
                    Intent intent = new Intent(DetailActivity.this, SlSettingActivity.class);
                    startActivity(intent);
                }
            });

            ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
            rootLayoutView.removeView(sl_detail_guideView);
            rootLayoutView.addView(sl_detail_guideView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            PrefUtil.putBoolean(DetailActivity.this, "first_into_sl_detail", false);
        }
    }

    /**
     * 收起键盘，返回键盘是否原本弹起
     */
    private boolean closeKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean ret = false;
        try {
            // Returns whether the keyboard was actually hidden; any exception counts as not
            // hidden.
            ret = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_activity_back_layout:
                // A back tap while the keyboard is up only closes it; the next tap finishes the
                // activity.
                if (!closeKeyboard(v)) {
                    try {
                        // An analytics failure is logged so it cannot block finish().
                        AnalysisUtil.eventHasEventURL("detail_page_back", this.mMetaInfo.module);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                break;

            case R.id.imageButton3:
                AnalysisUtil.event("search", mMetaInfo == null ? "" : mMetaInfo.module, TAG);
                PageAnaUtil.handleCount(DetailActivity.this, "wpdetail_search");
                SearchActivity.launch(this);
                break;

            case R.id.imageButton2:
                // Opening the local page clears the download badge and its stored count before
                // launching with the metadata type.
                mLocalNum.setVisibility(View.GONE);
                mLocalNum.setText("0");
                PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
                AnalysisUtil.event("detail_click_local", mMetaInfo == null ? "" : mMetaInfo.module, TAG);
                PageAnaUtil.handleCount(DetailActivity.this, "wpdetail_downloadmanager");
                LocalActivity.launch(this, mMetaInfo.type);

                break;

            default:
                break;
        }
    }


    /**
     * Created in onCreate, so this returns null before then.
     */
    public DownLoadFinishListener getDownLoadFinishListener() {
        return mDownLoadFinishListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.e(TAG, "onPageScrollStateChanged state = " + state);

        // bl is false only on the first page when the adapter can still load earlier items; br is
        // false only on the last page when it can still load later ones. With 21 pages, on page 20
        // with no later items, both are true.
        boolean bl = mViewPager.getCurrentItem() != 0
                || !mAdapter.previousHasMore();
        boolean br = mViewPager.getCurrentItem() != (mAdapter.getCount() - 1)
                || !mAdapter.nextHasMore();
        boolean bn = bl && br;

        // When the pager settles after a drag that never moved off an edge and nothing more can be
        // loaded there, the no-more toast replaces the idle notification.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (mMoveHasMore && bn) {
                ToastUtil.showToast(this, R.string.no_more);
            } else {
                notifyScrollIDLEListener(mViewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Two zero offsets in a row mark a drag against an end; any movement notifies scroll
        // listeners and clears the mark.
        if (positionOffset == 0 && mViewPagerX == 0) {
            mMoveHasMore = true;
        } else {
            notifyScrollListener();
            mMoveHasMore = false;
        }
        mViewPagerX = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.e(TAG, "onPageSelected position = " + position);
        eventPage(position);
    }

    /**
     * Offset from the previous onPageScrolled, compared with the next one.
     */
    private float mViewPagerX = 0;

    private void eventPage(int ix) {
        // Reports a page view with the module and the id of the item at ix, which must be inside
        // mItems.
        AnalysisUtil.eventPage(this, mMetaInfo == null ? "" : mMetaInfo.module, DetailPage.class.getSimpleName(), mItems.get(ix).id);
    }

    /**
     * An instance field, so the suffix added in onCreate applies to this instance only.
     */
    private String LOCAL_TIP_NUM = "local_tip_num";

    @Override
    public String[] getURLs() {
        // Returns the module, or an empty string without metadata, followed by the class name.
        return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment popup and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (CommentPopupWindow.dismiss()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean autoAnalysisPage() {
        // Automatic page statistics are off; onCreate calls manualAnalysisPage instead.
        return false;
    }

    /**
     * Set in onCreate when the rating dialog is shown; the next onPause turns it into
     * isPauseForRate.
     */
    private boolean isShowRateDialog;

    private boolean isPauseForRate;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume isPauseForRate = " + isPauseForRate);
        if (isPauseForRate) {
            // Only the first resume after the pause that followed the rating dialog checks the
            // rating result; both flags are reset afterwards.
            RateTLUtils.checkSuccess(this);
        }
        isPauseForRate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the comment popup whenever the screen leaves the foreground.
        CommentPopupWindow.dismiss();
        LogUtil.i(TAG, "onPause isShowRateDialog = " + isShowRateDialog);
        if (isShowRateDialog) {
            isPauseForRate = true;
        }
        isShowRateDialog = false;
    }
}
