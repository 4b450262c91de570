/*
 * A list page for a home feed that stacks server-driven "unit" header views above the item grid
 * and keeps them in sync with later responses. The first header parse builds the units through
 * parseJsonForUnit; later parses rebind the existing holders through updateUnit, and refreshData
 * clears everything so the next parse builds from scratch again. Along the way the page may show a
 * one-time alert popup, a forced-upgrade dialog, and an ad placeholder inside the chosen unit.
 * Scroll callbacks rebind the units when the user returns near the top. A static listener drives
 * an upload progress bar that addUnit hands to HomeActivity.sInstance.
 */
package com.ixdetro.picasso.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AlertBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.wrapper.BaseConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Unit state lives in parallel lists: mUnitBeans, mHolderViews (one holder per bean, in bean
 * order) and mUnitViews (every header view this class added, so they can all be removed together).
 */
public class HomeContentPage<T extends ItemBean> extends ItemListView<T> {

    /**
     * Both constants hold the simple class name; TAG is used by the static composer listener and
     * tag by the instance code.
     */
    public static final String TAG = HomeContentPage.class.getSimpleName();
    public static final String tag = HomeContentPage.class.getSimpleName();

    /**
     * Tab factory that adds a tab label resource to the base factory's URL, page size and order
     * settings, and builds a HomeContentPage for the tab.
     */
    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {

        public Factory(ItemMetaInfo<T> metaInfo, String requestUrl, int pageSize, String orderType, int tabNameResId) {
            super(metaInfo, requestUrl, pageSize, orderType);
            mTabNameResId = tabNameResId;
        }

        protected int mTabNameResId;

        @Override
        protected int getTabNameResId() {
            return mTabNameResId;
        }

        @Override
        public View createTab(Context pContext) {
            // Inflating with a null root means the layout_ attributes on the tab root are only
            // applied once the tab host attaches the view.
            View tabView = LayoutInflater.from(pContext).inflate(R.layout.nav_tab, null);
            tabView.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
            TextView tabNameTv = (TextView) tabView.findViewById(R.id.tab_name);
            tabNameTv.setText(getTabNameResId());
            tabNameTv.setTextColor(pContext.getResources().getColorStateList(R.color.selector_tab_name_text));
            tabNameTv.setBackgroundResource(R.color.bg_head);
            return tabView;
        }

        @Override
        protected ItemListView<T> makePage(Context pContext) {
            // Each page is created with a white background, matching resetBackground.
            ItemListView<T> page = new HomeContentPage<T>(pContext);
            page.setBackgroundColor(pContext.getResources().getColor(R.color.WHITE));
            return page;
        }

        @Override
        protected Bundle makeArguments(Bundle pArgs) {
            return super.makeArguments(pArgs);
        }
    }

    /**
     * Hot wallpaper tab on the meta home URL, ordered by "hot"; the two factories below differ
     * only in URL and in using the recommend label.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo) {
        return new HomeContentPage.Factory<T>(itemMetaInfo, UrlUtil.getMetaHomePageURL(), PAGE_SIZE, "hot", R.string.hot_wallpaper);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryVideoWp(ItemMetaInfo<T> itemMetaInfo) {
        return new HomeContentPage.Factory<T>(itemMetaInfo, UrlUtil.getVideoWpItemRecommendUrl(), PAGE_SIZE, "hot", R.string.recommend);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryPortraitWp(ItemMetaInfo<T> itemMetaInfo) {
        return new HomeContentPage.Factory<T>(itemMetaInfo, UrlUtil.getMetaPortraitHomePageURL(), PAGE_SIZE, "hot", R.string.recommend);
    }

    public HomeContentPage(Context pContext) {
        this(pContext, null);
    }

    public HomeContentPage(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    protected AlertBean mAlertBean;
    protected List<UnitBean> mUnitBeans = new ArrayList<UnitBean>();
    /**
     * addUnit appends exactly one holder per bean, including an empty one for units without
     * contents, so holder i always belongs to mUnitBeans.get(i); updateUnit relies on this.
     */
    protected List<ItemViewHolder<UnitBean>> mHolderViews = new ArrayList<ItemViewHolder<UnitBean>>();
    protected List<View> mUnitViews = new ArrayList<View>();
    protected UnitBean mChoseUnitBean;
    protected View mChoseUnitView;
    
    @Override
    protected void initAdapter(List<T> pItems) {
        super.initAdapter(pItems);
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // The device id is added on top of the parameters the base class built from the arguments,
        // so every page request and the detail screen's paging carry it.
        mRequestParams.put("did", DeviceUtil.getUniqueID(getContext()));
    }

    /**
     * Guards requestBannerData against overlapping requests; both response callbacks clear it.
     */
    private boolean isRequesting = false;

    /**
     * Returns early when there is no HTTP client or a request is already running; the raw response
     * text is what gets parsed, since parseResponse yields null.
     */
    private synchronized void requestBannerData() {
        LogUtil.i(tag, "requestBannerData isRequesting = " + isRequesting);
        if (mHttpClient == null)
            return;
        if (isRequesting)
            return;

        isRequesting = true;

        RequestParams requestParams = new RequestParams();

        // Fixed query for the banner request: 30 results, "hot" order, adult off, first page flag
        // set.
        requestParams.put("limit", "30");
        requestParams.put("did", DeviceUtil.getUniqueID(getContext()));
        requestParams.put("order", "hot");
        requestParams.put("adult", "false");
        requestParams.put("first", "1");

        String url = UrlUtil.getMetaHomePageURL();
        mHttpClient.get(getContext(), url, requestParams, new JsonHttpResponseHandler<String>() {

            @Override
            protected String parseResponse(String pResponse) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, String response) {
                isRequesting = false;

                LogUtil.i(tag, "onSuccess rawResponse aaa = " + rawResponse);
                parseJsonForUnit(rawResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, String response) {
                isRequesting = false;
            }
        });
    }

    /**
     * Builds the header units from the page JSON, filtering and reordering the unit list before
     * any view is inflated.
     */
    protected void parseJsonForUnit(String pJson) {
        // Only the wallpaper home gets units; the other home lists keep an empty header area.
        if (mMetaInfo.type != WpBean.getMetaInfo().type)
            return;
    	    	
        // The field is replaced with whatever the parser returns from the "res"/"homepage" path,
        // which may be null.
        mUnitBeans = UnitBean.getMetaInfo().getItemListFromJson(pJson, "res", "homepage");
        LogUtil.i(tag, "mUnitBeans size = " + (mUnitBeans == null ? 0 : mUnitBeans.size()));
        if (mUnitBeans == null || mUnitBeans.isEmpty())
              return;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Runs before the filtering loop because it may remove the type-14 unit from this same
        // list or open the forced-upgrade dialog.
        checkNewVersion(mUnitBeans);
        // The loop stops after its first removal, so at most one unit (of type 27, or with the
        // UPLOAD home type) is dropped per call.
        Iterator<UnitBean> itl = mUnitBeans.iterator();
        while (itl.hasNext()) {
            UnitBean unit = itl.next();
            LogUtil.i(tag, "bean type = " + (unit == null ? " is null" : unit.type));
            // 去除navres
            if (unit != null && unit.type == 27) {
                itl.remove();
                LogUtil.i(tag, "remove navres");
                break;
            }

            // 去除upload-unit
            if (unit != null && unit.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {
                itl.remove();
                LogUtil.i(tag, "remove upload");
                break;
            }
        }

        // 把精选放到第一位
        Iterator<UnitBean> it = mUnitBeans.iterator();
        // The first unit of type 13 is moved to the front; for example, [A, B, C(13)] gives
        // choseIndex 2 and ends as [C, A, B].
        int choseIndex = -1;
        while (it.hasNext()) {
            UnitBean unit = it.next();
            if (unit.type == 13) {
                choseIndex = mUnitBeans.indexOf(unit);
                break;
            }
        }

        // Nothing moves when that unit is already first (0) or absent (-1).
        if (choseIndex != 0 && choseIndex != -1 && choseIndex < mUnitBeans.size()) {
            UnitBean unit = mUnitBeans.remove(choseIndex);
            mUnitBeans.add(0, unit);
        }

        // The removals above can leave the list empty.
        if (mUnitBeans.isEmpty())
            return;
        // Header order is unit 0, the nav view, a split, units 1..n, a margin split, and the
        // title; each added view is tracked in mUnitViews so clearUnitViews can remove all of
        // them.
        addUnit(inflater, mUnitBeans.get(0), 0);
        View navView = View.inflate(getContext(), R.layout.nav_res_home_view, null);

        addHeaderView(navView);
        mUnitViews.add(navView);
        View split = addSplit();
        mUnitViews.add(split);
        for (int i = 1; i < mUnitBeans.size(); i ++) {
            addUnit(inflater, mUnitBeans.get(i), i);
        }
        
        // This inflates the same split layout as addSplit.
        View splitMargin = addMarginSplit();
        mUnitViews.add(splitMargin);
        View title = addTitle();
        mUnitViews.add(title);
    }

    /**
     * Called with each page response; the alert is read only while mAlertBean is null, so it shows
     * at most once per page, and units are built on the first call and rebound on later ones.
     */
    @Override
    protected boolean parseJsonForHeaderView(String pJson) {

        super.parseJsonForHeaderView(pJson);

        try {
            if (mAlertBean == null) {
                mAlertBean = AlertBean.getMetaInfo().getItemFromJson(pJson);
                String msg  = mAlertBean == null ? null : mAlertBean.msg;
                // The popup needs HomeActivity; any earlier popup is closed first so the activity
                // holds a single reference.
                if (!TextUtils.isEmpty(msg) && getContext() instanceof HomeActivity) {
                    HomeActivity aty = (HomeActivity) getContext();
                    PopupWindowManager.closeWarnNoticePopwindow(aty.noticePopWindow);
                    aty.noticePopWindow = (PopupWindowManager.showWarnNoticePopwindow(aty, HomeContentPage.this, msg));
                }
            }

            if (mUnitBeans == null || mUnitBeans.isEmpty())
                parseJsonForUnit(pJson);
            else
                updateUnit();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    private View addTitle() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.home_hot_title, null);
        addHeaderView(view);
        return view;
    }
    
    private View addSplit() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.home_nav_split, null);
        addHeaderView(view);

        return view;
    }
    
    private View addMarginSplit() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.home_nav_split, null);
        addHeaderView(view);

        return view;
    }

    /**
     * Creates, binds and attaches one unit header; units with empty contents get only a no-op
     * holder, with no view, to keep holder indexes aligned.
     */
    private void addUnit(LayoutInflater inflater, UnitBean bean, int pPosition) {

        if (bean.contents.isEmpty()) {
            ItemViewHolder<UnitBean> unitBeanItemViewHolder = new ItemViewHolder<UnitBean>() {
                @Override
                public void updateView(Context pContext, int pPosition, UnitBean pItem) {

                }
            };
            mHolderViews.add(unitBeanItemViewHolder);
            return;
        }
        
    	// Must run before the view and holder are built, so the chosen unit's ad slot is already
    	// set in contents when it binds.
    	metaAdToHomePage(bean);
        bean.hasMore = true;
        View view = UnitBean.getMetaInfo().createHomeItemView(inflater, pPosition, bean);
        if (bean.homeUnitType == UnitBean.HomeUnitType.CHOSEN)
            mChoseUnitView = view;
        
        // Units whose contents are users open the hot-users web page when tapped.
        if (bean.contentMetaInfo.type == UserBean.getMetaInfo().type) {
        	view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.launchShowTopHideShare(v.getContext(), UrlUtil.getUserHotPageUrl());
				}
			});
        }
        ItemViewHolder<UnitBean> holder = UnitBean.getMetaInfo().createHomeItemViewHolder(view, pPosition, bean);
        holder.updateView(getContext(), pPosition, bean);
        // The upload unit's progress bar is stored on the home activity, where sComposerListener
        // picks it up in startUpload.
        if (bean.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {
            
            LogUtil.i(tag, "unit type is upload");
            if (HomeActivity.sInstance != null) {
                HomeActivity.sInstance.uploadProgressBar = (ProgressBar) view.findViewById(R.id.upload_progress_unit);
                if (HomeActivity.sInstance.uploadProgressBar != null) {
                    HomeActivity.sInstance.uploadProgressBar.setVisibility(View.VISIBLE);
                }
            }
            
        }
        addHeaderView(view);
        LogUtil.i(tag, "addUnit position = " + pPosition);
        mHolderViews.add(holder);
        mUnitViews.add(view);

        // Units of types 27, 201 and 9 are followed by an extra split view.
        if (bean.type == 27 || bean.type == 201 || bean.type == 9) {
            View split = addSplit();
            mUnitViews.add(split);
        }
    }

    /**
     * Makes the unit views visible again and rebinds every non-empty unit to its holder at the
     * same index; the bounds check skips beans that have no holder yet.
     */
    private void updateUnit() {
        showUnitView();
        for (int i = 0; i < mUnitBeans.size(); i ++) {
            LogUtil.i(tag, "updateUnit position = " + i);
            if (mUnitBeans.get(i).contents.isEmpty())
                continue;
            if (i < mHolderViews.size())
                mHolderViews.get(i).updateView(getContext(), i, mUnitBeans.get(i));
        }
    }

    /**
     * Detaches every tracked header view and drops the holders; emptying mUnitBeans is left to the
     * caller.
     */
    private void clearUnitViews() {
        for (View v : mUnitViews) {
            removeHeaderView(v);
        }
        mUnitViews.clear();
        mHolderViews.clear();
    }
    
    /**
     * INVISIBLE keeps the space the unit views take up in the header area.
     */
    private void hideUnitView() {
    	for (View v : mUnitViews) {
    		v.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void showUnitView() {
    	for (View v : mUnitViews) {
    		v.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * The original item from the ad slot, saved once so it can be put back when no native ad is
     * available.
     */
    private WpBean mBackUpBean;

    /**
     * Works only for the CHOSEN unit and only when ads are on; it also remembers the unit for
     * refreshChoseUnit.
     */
    private void metaAdToHomePage(UnitBean pUnitBean) {
    	if (pUnitBean.homeUnitType != UnitBean.HomeUnitType.CHOSEN)
            return;
    	if (!Const.PARAMS.HAS_AD) {
    		return;
    	}
        mChoseUnitBean = pUnitBean;
        
        int index = AdUtil.getYdAdPosition();
        // The slot must exist: with index 3, a unit with 3 items returns early, while one with 4
        // items has contents[3] replaced.
        if (index + 1 > pUnitBean.contents.size())
            return;

        // no native ad available: put the original item back
        if (ADTool.getADTool().getManager().getNativeWrapper().getAdData((Activity) getContext(), BaseConfig.NATIVE) == null) {
            if (mBackUpBean != null) {
                pUnitBean.contents.set(index, mBackUpBean);
            }
            return;
        }

        LogUtil.i(tag, "addUnit content is wpbean ");
        // Only the first original is kept, so a later call never saves the placeholder as the
        // backup.
        if (mBackUpBean == null) {
            mBackUpBean = (WpBean) pUnitBean.contents.get(index);
        }
        // An empty WpBean flagged isAd serves as the ad placeholder in the chosen unit.
        WpBean wpBean = new WpBean();
        
        wpBean.isAd = true;
        pUnitBean.contents.set(index, wpBean);
    }

    /**
     * Logs the click, then opens a video detail for video items, or the general detail screen with
     * a copy of the list.
     */
    @Override
    public void onGridItemClicked(View pView, int pPosition, long pId) {
        LogUtil.i(this, "onGridItemClicked", "position=" + pPosition);
        // Analytics runs before the bounds check, so clicks at out-of-range positions are still
        // logged.
        analysis(pPosition);
        if (pPosition >= mItems.size())
            return;
        ItemBean item = mItems.get(pPosition);
        LogUtil.i(tag, "bean restype = " + item.resType + " type = " + item.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
        // Items with resType 0 or 1128 do nothing when tapped.
        if (item.resType == 0 || item.resType == 1128) {
            return;
        }
        
        if (item.resType == VwBean.getMetaInfo().type) {
            DetailVideoWpActivity.launch(getContext(), (VwBean) item);
            return;
        }
        
        // The detail screen gets a cleaned copy, and mItems is left untouched.
        ArrayList<T> list = new ArrayList(mItems);
        DatasUtil.cleanDatas((List<ItemBean>) (List) list);
        // The start index passed on is pPosition minus this offset; for example, position 10 with
        // an offset of 2 opens the detail at 8.
        int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, pPosition);
        DetailActivity.launch(getContext(), mMetaInfo, mRequestURL, mRequestParams, AsyncHttpClient.HTTP_TYPE.GET,
                list, pPosition - offset, false);
    }

    /**
     * Missing ids, module, order or URL are sent as empty strings, and any exception is swallowed
     * so logging cannot interrupt the click.
     */
    private void analysis(int position) {
        try {
            String targetId = "";
            if (position >= 0 && position < mItems.size()) {
                T item = mItems.get(position);
                targetId = item.id;
            }
            String category = mMetaInfo == null ? "" : mMetaInfo.module;
            String label = mRequestParams == null ? "" : mRequestParams.get("order");
            if (label == null) {
                label = "";
            }
            String url = mRequestURL == null ? "" : mRequestURL;
            AnalysisUtil.eventHasXd("item_list_click", position + "", url, category, label, targetId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        // The no_result drawable replaces the background; resetBackground brings back plain white.
        setBackgroundResource(R.drawable.no_result);
    }

    @Override
    public void refreshData() {
        // Emptying the beans makes the next header parse rebuild the units from scratch instead of
        // updating them in place; the item kept aside for the ad slot belongs to the old answer.
        mUnitBeans.removeAll(mUnitBeans);
        // Header views and holders are dropped together, so the rebuilt units start again from
        // index 0.
        clearUnitViews();
        mBackUpBean = null;
        super.refreshData();
    }

    public ItemListAdapter getItemListAdapter() {
        return mItemAdapter;
    }

    @Override
    protected void resetBackground() {
        setBackgroundColor(getResources().getColor(R.color.WHITE));
    }

    /**
     * Keeps the first type-14 unit only when its first content has a higher version code, the
     * running version is not in the force list, and the user has not cancelled within the last
     * day; in every other case the unit is removed.
     */
    private boolean checkNewVersion(List<UnitBean> pBeans) {
        if (pBeans == null || pBeans.isEmpty())
            return false;
        Iterator<UnitBean> iterator = pBeans.iterator();
        UnitBean upgradeBean = null;
        while (iterator.hasNext()) {
            UnitBean bean = iterator.next();
            if (bean.type == 14) {
                upgradeBean = bean;
                break;
            }
        }
        if (upgradeBean == null)
            return false;
        if (upgradeBean.contents.size() > 0) {
            final UpgradeBean bean = (UpgradeBean) upgradeBean.contents.get(0);
            // A higher server code with the running version in forceVersions opens the forced
            // dialog and removes the unit; without a match, the unit stays for the one-day check.
            if (bean.code > CtxUtil.getVersionCode(getContext())) {
                
                for (int version : bean.forceVersions) {
                    if (CtxUtil.getVersionCode(getContext()) == version) {
                        forceUpdateClient(bean);
                        pBeans.remove(upgradeBean);
                        upgradeBean = null;
                        break;
                    }
                }
                
            } else {
                pBeans.remove(upgradeBean);
                upgradeBean = null;
            }
        } else {
            pBeans.remove(upgradeBean);
            upgradeBean = null;
        }
        if (upgradeBean == null) {
            return false;
        }
        long lastCancelTime = PrefUtil.getLong(getContext(), "cancel_upgrade_key", 0);
        // 24*60*60*1000 is 86,400,000 ms; a cancel 10 hours ago (36,000,000 ms) is under that, so
        // the unit is removed.
        boolean isNeedUpgrade = System.currentTimeMillis() - lastCancelTime > 24 * 60 * 60 * 1000;
        if (!isNeedUpgrade) {
            pBeans.remove(upgradeBean);
            upgradeBean = null;
        }
        // After a removal upgradeBean is null, so this is true only when the unit is kept.
        return pBeans.contains(upgradeBean);
    }

    @Override
    protected void showRequestFailed() {
        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed, true);
    }

    /**
     * The positive button carries the cancel label and the negative one carries "update now" and
     * is marked selected; choosing it starts the APK download task with the server URL.
     */
    private void forceUpdateClient(final UpgradeBean pBean) {
        final Context context = getContext();
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(pBean.title);
        builder.setMessage(pBean.forceNotice);
        builder.setCancelable(true);
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ApkDownloadDialogNoticeTask(getContext(), pBean.url, true,false,false,null).execute();
            }
        });
        builder.show();
    }

    /**
     * First visible row seen on the previous scroll callback; -1 until the first scroll.
     */
    private int oldVisibleItem = -1;
    
    private boolean mNeedUpdate = false;
    
    /**
     * Row used as the trigger point for rebinding the units while scrolling back up.
     */
    private int updateIndex = 9;
    
    /**
     * These two bounds are only logged by showAd.
     */
    private int mAdStartIndex = 0;
    private int mAdEndIndex = 4;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        LogUtil.i(tag, "firstvisible item = " + firstVisibleItem);

        // Only upward movement counts: going from row 10 to row 9 sets the flag, while jumping
        // from 11 to 8 skips row 9 and does not.
        if (oldVisibleItem > firstVisibleItem) {
            
            if (firstVisibleItem == updateIndex)
                mNeedUpdate = true;
            
        } 
        oldVisibleItem = firstVisibleItem;
        
        showAd();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    	super.onScrollStateChanged(view, scrollState);
    	
    	// When scrolling stops, a flagged rebind is carried out.
    	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    		lazyUpdate();
    	}

    }
    
    /**
     * Rebinds only if flagged and the first visible row is at most 10; the flag is cleared in
     * every case so each trigger gives one rebind.
     */
    private void lazyUpdate() {
        if (mNeedUpdate && oldVisibleItem <= updateIndex + 1) {
            updateUnit();
        }
        LogUtil.i(tag, "lazyUpdate oldVisibleItem = " + oldVisibleItem + " mNeedUpdate = " + mNeedUpdate);
        mNeedUpdate = false;
    }

    /**
     * Rebinds whenever the first visible row is at most 8, including -1 before any scroll has
     * happened.
     */
    @Override
    public void onScrollIDLE() {
        super.onScrollIDLE();
        if (oldVisibleItem <= updateIndex - 1) 
            updateUnit();
    }
    
    @Override
    public void onSwitchIn(int pReason) {
    	super.onSwitchIn(pReason);
    }
    
    /**
     * Leaving the page pauses the shared player and resets the last played ringtone item, so no
     * audio keeps running from it.
     */
    @Override
    public void onSwitchOut(int pReason) {
    	super.onSwitchOut(pReason);
    	
    	LogUtil.i(tag, "onSwitchOut");
    	
    	if (MPlayerManager.getPlayer().isPlaying()) {
    		MPlayerManager.pausePlayer();
    	}
    	
    	RtItem.resetLastPlayRtItem();
    }
    
    /**
     * Only logs the scroll and ad bounds.
     */
    protected void showAd() {

    	LogUtil.i(tag, "oldVisibleItem = " + oldVisibleItem + ", mAdStartIndex = " + mAdStartIndex + ", oldVisibleItem = " + oldVisibleItem + ", mAdEndIndex = " + mAdEndIndex);
    }

    /**
     * Re-applies the ad slot when ads are on, or puts the saved original back in the slot when
     * they are off, then binds a fresh holder to the saved chosen-unit view at position 0.
     */
    public void refreshChoseUnit() {
        LogUtil.i(tag, "refreshChoseUnit called mChoseUnitBean = " + mChoseUnitBean + ", mChoseUnitView = " + mChoseUnitView);
        if (mChoseUnitBean == null || mChoseUnitView == null)
            return;
        if (Const.PARAMS.HAS_AD)
        	metaAdToHomePage(mChoseUnitBean);
        else if (mChoseUnitBean.contents != null && mChoseUnitBean.contents.size() > 0) {
        	int index = AdUtil.getYdAdPosition();
	        if (index > -1 && index < mChoseUnitBean.contents.size() && mBackUpBean != null) {
	            mChoseUnitBean.contents.set(index, mBackUpBean);
	        }
        }
        ItemViewHolder<UnitBean> holder = UnitBean.getMetaInfo().createHomeItemViewHolder(mChoseUnitView, 0, mChoseUnitBean);
        holder.updateView(getContext(), 0, mChoseUnitBean);
    }

    /**
     * The class tag is the only key returned.
     */
    @Override
    public String[] getURLs() {
        return new String[]{tag};
    }
	
    /**
     * One static listener shared by all pages; it captures the home activity's progress bar in
     * startUpload and uses it for the rest of the upload.
     */
    public static final ComposerManager.OnComposerListener sComposerListener = new ComposerManager.OnComposerListener() {
        private ProgressBar progressBar;

        @Override
        public void startUpload(int total) {
            LogUtil.i(TAG, "startUpload total = " + total);
            LogUtil.i(TAG, "startUpload homepage instance = " + HomeActivity.sInstance);
            if (HomeActivity.sInstance == null) {
                return;
            }
            LogUtil.i(TAG, "startUpload upload progress = " + HomeActivity.sInstance.uploadProgressBar);
            if (HomeActivity.sInstance.uploadProgressBar == null) {
                return;
            }
            ToastUtil.showToast(HomeActivity.sInstance, "开始上传");
            progressBar = HomeActivity.sInstance.uploadProgressBar;
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onProgress(String tag, ArrayList<String> picPathList, int progress, int total, double singlePercent) {
            LogUtil.i(TAG, "onProgress progress = " + progress + " total = " + total + " singlePercent = " + singlePercent);
            if (HomeActivity.sInstance == null) {
                return;
            }
            // Without a bar captured in startUpload, progress updates are ignored.
            if (progressBar == null) {
                return;
            }
            // The cast truncates: a singlePercent of 0.999 shows 99.
            int percent = (int) (singlePercent * 100);
            LogUtil.i(TAG, "progressInt = " + percent);
            progressBar.setProgress(percent);
        }

        @Override
        public void onSingleFileSuccess(String tag, ArrayList<String> picPathList, int progress, int total) {
            LogUtil.i(TAG, "onSingleFileSuccess progress = " + progress + " total = " + total);
            resetProgress();
        }

        @Override
        public void onSingleFileFail(String tag, ArrayList<String> picPathList, int progress, int total) {

            LogUtil.i(TAG, "onSingleFileFail progress = " + progress + " total = " + total);
            resetProgress();
        }

        @Override
        public void onFail(String tag, ArrayList<String> picPathList, int uploadCount) {
            LogUtil.i(TAG, "onFail uploadCount = " + uploadCount);
            resetProgress();
        }

        @Override
        public void finishUpload() {
            LogUtil.i(TAG, "finishUpload");
            resetProgress();
            if (HomeActivity.sInstance == null) {
                return;
            }
            ToastUtil.showGeneralToast(HomeActivity.sInstance, "上传完成");
        }

        // The bar goes back to 0 after each file succeeds or fails, after a failure, and when the
        // upload finishes.
        private void resetProgress() {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }
    };

}
