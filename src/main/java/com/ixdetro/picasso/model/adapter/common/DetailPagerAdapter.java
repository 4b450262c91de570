/*
 * Feeds a detail ViewPager with one DetailPage fragment per item, and pages more items in from a
 * remote endpoint as the user nears either end of the list. The constructor reads the starting
 * skip and limit from the request parameters. getItem triggers requestItems forward or backward,
 * and the response handler parses the body through the item meta info. It then hands the list to
 * addItemsEnd or addItemsStart, which pass it through ad insertion first. The mRequesting flag
 * holds off a new request while one is running, and the two hasMore flags stop paging in each
 * direction. An online-configured ad bean is built once in the constructor and passed to every
 * page.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpClient.HTTP_TYPE;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.DetailViewPager;
import com.ixdetro.picasso.view.common.FragmentFactory;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DetailPagerAdapter<T extends ItemBean> extends FragmentStatePagerAdapter {
    
    private static final String tag = DetailPagerAdapter.class.getSimpleName();
    /**
     * Bundle key under which each page receives the shared ad bean.
     */
    public static final String KEY_OnlineTaobaoAdBean = "key_OnlineTaobaoAdBean";
    protected Context mContext;
    
    /**
     * Items backing the pages, including whatever addAdBean inserts; page positions index straight
     * into this list.
     */
    protected ArrayList<T> mItems;
    private DetailViewPager pager;
    /** 请求Async */
    protected AsyncHttpClient mHttpClient;
    /** 请求地址 此处为Http地址*/
    protected String mRequestURL;
    /** 请求参数 */
    protected RequestParams mRequestParams;
    /** Item的内存基层控制器*/
    protected ItemMetaInfo<T> mMetaInfo;
    protected FragmentFactory mFactory;
    /** 正在请求的标志 */
    protected boolean mRequesting = false;
    /**
     * Picks the HTTP verb in requestItems; anything other than POST, GET or PUT goes to delete.
     */
    protected HTTP_TYPE mRequestType = HTTP_TYPE.GET;

    
    /** 请求参数内的最大limit标志 */
    private static final String LIMIT = "limit";
    /** 请求参数内的最初skip标志 */
    private static final String SKIP = "skip";
    
    /** 当前请求的skip */
    private int currentSkip = 0;
    /** skip的步长 */
    private int currentLimit = 0;

    /**
     * Whether items may exist before the first loaded one; cleared when the skip reaches 0 or a
     * backward page comes back empty.
     */
    private boolean previousHasMore = true;
    /**
     * Whether items may remain after the last loaded one; cleared when a forward page returns
     * fewer items than the limit sent.
     */
    private boolean nextHasMore = true;
    /**
     * Position the pager opened at, passed to ad insertion and to every page.
     */
    private int initPosition = -1;
    /**
     * Running total reported by AdUtil.insertAd, fed back into later calls.
     */
    private int adCount = 0;
    /**
     * One shared bean handed to every page; initAdOnline fills it.
     */
    private OnlineTaobaoAdBean adBean = new OnlineTaobaoAdBean();

    public void setRequestType(HTTP_TYPE requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Replaces a null item list with an empty one, inserts ads into the initial items, then
     * derives paging state from the limit and skip parameters.
     */
    public DetailPagerAdapter(Context context, DetailViewPager pager
    		, FragmentManager fm
    		, ItemMetaInfo<T> info
    		, AsyncHttpClient http
    		, String url
    		, RequestParams params
    		, HTTP_TYPE type
    		, ArrayList<T> items
    		, int initPosition) {
        super(fm);
        this.mContext = context;
        this.pager = pager;
        this.mMetaInfo = info;
        this.mHttpClient = http;
        this.mRequestURL = url;
        this.mRequestParams = params;
        this.mRequestType = type;
        this.mItems = items;
        if(this.mItems == null) {
            this.mItems = new ArrayList<T>();
        }
        LogUtil.i(tag, "addAdBean init");
        this.initPosition = initPosition;
        // With isInit true the insertion spans the whole initial list from offset 0, so it does
        // not use currentLimit, which is still 0 here.
        addAdBean(this.mItems, true);
        
        previousHasMore = true;
        nextHasMore = true;
        if(mRequestParams != null) {
            try{
                // E.g. limit 20 and skip 40 mean the list starts at server offset 40. If the limit
                // fails to parse, the skip falls back to 0 while both directions stay open.
                currentLimit = Integer.parseInt(mRequestParams.get(LIMIT));
                currentSkip = Integer.parseInt(mRequestParams.get(SKIP));
                // A non-positive limit shuts paging in both directions.
                if(currentLimit <= 0) {
                    previousHasMore = false;
                    nextHasMore = false;
                }
            }catch (Exception e) {
                currentSkip = 0;
            }
        }else {
            // Without parameters there is nothing to page, so both directions are closed.
            previousHasMore = false;
            nextHasMore = false;
        }
        
        checkMoreNotice();
        initAdOnline();
    }
    
    public ArrayList<T> getItems() {
        return mItems;
    }
    
    public void addItemsEnd(List<T> list) {
        // Ads go into the incoming batch before appending, while mItems still has its old size for
        // the offset.
        addAdBean(list, false);
        mItems.addAll(list);
        LogUtil.i(tag, "addAdBean addItemsEnd");
        notifyDataSetChanged();
    }
    
    public void addItemsStart(List<T> list) {
        LogUtil.i(tag, "addItems before mItems size = " + mItems.size());
        LogUtil.i(tag, "addAdBean addItemsStart");
        addAdBean(list, false);
        mItems.addAll(0, list);
        LogUtil.i(tag, "addItems after mItems size = " + mItems.size());
        LogUtil.i(tag, "pager current item = " + pager.getCurrentItem());
        notifyDataSetChanged();
        // Moves the current page by the batch length so the user stays on the same item after the
        // prepend; e.g. at page 2 with 20 new items the pager moves to 22.
        pager.setCurrentItem(pager.getCurrentItem() + list.size());
        LogUtil.i(tag, "pager current item after set current Item = " + pager.getCurrentItem());
        LogUtil.i(tag, "adapter count = " + getCount());
    }
    
    /**
     * Appends without ad insertion, unlike addItemsEnd.
     */
    public void addItems(T...ts) {
        
        for(T t : ts) {
            mItems.add(t);
        }
        notifyDataSetChanged();
    }
    
    public String getRequestURL() {
        return mRequestURL;
    }
    
    public RequestParams getRequestParams() {
        return mRequestParams;
    }
    
    /** 远端请求数据,分为前和后 */
    public void requestItems(final boolean end) {
        // Returns without a request when there is no client or URL, when a request is already
        // running, or when the chosen direction has no more items.
        if(mHttpClient==null || mRequestURL == null) {
            return;
        }
        if(mRequesting) {
            return;
        }
        LogUtil.i(tag, "requestItems end = " + end + " mNextHasMore = " +nextHasMore + " mPreviousHasMore = " + previousHasMore);
        if(end) {
            if(!nextHasMore) {
                return;
            }
        }else {
            if(!previousHasMore) {
                return;
            }
        }
        // Set before the parameters change; the handler's onFinish clears it.
        mRequesting = true;
        if(end) {
            // Entries counted by DatasUtil.countOffsetRe are left out of the forward offset; e.g.
            // currentSkip 40 and 25 items with reCount 5 give skip 60. currentSkip itself stays at
            // the first item's offset.
            int reCount = DatasUtil.countOffsetRe(mItems, mMetaInfo, mItems.size());
            int skip = currentSkip + (mItems.size() - reCount);
            mRequestParams.put(SKIP, "" + skip);
            
            mRequestParams.put(LIMIT, "" + currentLimit);
            LogUtil.i(tag, "currentSkip = " + currentSkip);
        }else {
            LogUtil.i(tag, "currentSkip = " + currentSkip);
            // currentSkip is the server offset of the first loaded item, so 0 means nothing lies
            // before it.
            if(currentSkip == 0) {
                mRequesting = false;
                previousHasMore = false;
                return;
            }
            // When less than a full page lies before the start, the limit shrinks to end exactly
            // at offset 0; e.g. skip 15 and limit 20 give preSkip -5, so the request asks for 15
            // items at skip 0. currentSkip moves before the response arrives.
            int preSkip = currentSkip -currentLimit;
            
            if(preSkip < 0) {
                currentSkip = 0;
                mRequestParams.put(LIMIT, "" + (currentLimit + preSkip));
            }else {
                currentSkip = preSkip;
                mRequestParams.put(LIMIT, "" + currentLimit);
            }
            mRequestParams.put(SKIP, "" + currentSkip);
        }
        mRequestParams.printHead();
        LogUtil.i(tag, "start request datas");
        if(mRequestType == HTTP_TYPE.POST) {
            mHttpClient.post(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(end));
        }else if(mRequestType == HTTP_TYPE.GET) {
            mHttpClient.get(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(end));
        }else if(mRequestType == HTTP_TYPE.PUT) {
            mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(end));
        }else {
            LogUtil.e(this, "this request way haven't instance");
            mHttpClient.delete(mRequestURL, getJsonHttpHandler(end));
        }
    }
    
    /**
     * Builds a handler bound to one direction; the captured end flag picks which list end receives
     * the parsed items.
     */
    private JsonHttpResponseHandler<List<T>> getJsonHttpHandler(final boolean end) {
        JsonHttpResponseHandler<List<T>> handler = new JsonHttpResponseHandler<List<T>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Lets requestItems start another request once this one finishes.
                mRequesting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, List<T> items) {
                LogUtil.i(tag, "start request onSuccess size = " + items.size());
                LogUtil.i(this, "onSuccess", "statusCode = " + statusCode + ", content = " + responseString + "wallpapers=" + items.size());
                if(end) {
                    // Compares against the limit actually sent, read back from mRequestParams;
                    // e.g. limit 20 with 12 items closes the forward direction.
                    if(items.size()<=0 || items.size() < Integer.parseInt(mRequestParams.get(LIMIT))) {
                        nextHasMore = false;
                    }
                    addItemsEnd(items);
                }else {
                    // Backward paging closes only on an empty page, since a short page is expected
                    // when the limit was shrunk toward offset 0.
                    if(items.size()<=0) {
                        previousHasMore = false;
                    }
                    addItemsStart(items);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, List<T> items) {
                LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + throwable.toString());
                LogUtil.i(tag, "start request onSuccess onFailure = " + throwable.toString());
                // A failed backward page gives back the skip it took, so paging resumes from the
                // same place in both directions.
                if(!end) {
                    currentSkip += Integer.parseInt(mRequestParams.get(LIMIT));
                }
                try {
                	AnalysisUtil.AnalysisHttpException(mContext,"json_error",mRequestURL,statusCode,throwable.getClass().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected List<T> parseResponse(String responseBody) throws Throwable {
                LogUtil.i(tag, "parseResponse mMetaInfo model = " + mMetaInfo.module);
                // The item meta info turns the response body into the list of T passed to
                // onSuccess.
                return mMetaInfo.getMetaItemListFromJson(responseBody);
            }
        };
        return handler;
    }
    /**
     * 
     * @param ts : 要插入广告的数据列表
     * @param isInit ： 是否是初始化设置
     */
    private void addAdBean(List<T> ts, boolean isInit) {
        // When ads are on, insertAd gets the batch's offset in mItems and a count: a later batch
        // uses the current mItems size and currentLimit, while initialisation uses 0 and the whole
        // list size.
        if(AdUtil.isClosed()) {
            return ;
        }
        int initCount = mItems.size();
        int count = currentLimit;
        if(isInit) {
            count = mItems.size();
            initCount = 0;
        }
        int addAdCount = AdUtil.insertAd(initCount, count, adCount, initPosition, AdUtil.AdType.BIG, ts);
        // Accumulated so later insertAd calls know how many ads already exist.
        adCount += addAdCount;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Building a page from index size-3 onward (e.g. 17 to 19 of 20), or at index 3 or below,
        // asks for more items in that direction; requestItems ignores repeats while one is
        // running.
        if(position >= mItems.size() - 3) {
            if(nextHasMore) {
                requestItems(true);
            }
        }
        if(position <= 3 ) {
            if(previousHasMore) {
                requestItems(false);
            }
        }
        DetailPage<T> page = new DetailPage<T>();
        Bundle arguments = page.getArguments();
        if(arguments == null) {
            arguments = new Bundle();
        }
        // While the comment input is open, the pager stops swiping; it swipes again when the input
        // closes.
        page.setShowCommentViewListener(new DetailPage.InputCommentViewShowListener() {
            
            @Override
            public void showCommentView() {
                pager.setPageScrollEable(false);
            }
            
            @Override
            public void closeCommentView() {
                pager.setPageScrollEable(true);
            }
        });
        // Each page gets its item, its position, the initial position and the shared ad bean
        // through its arguments.
        arguments.putSerializable("Item", mItems.get(position));
        arguments.putInt("position", position);
        arguments.putInt("initposition", initPosition);
        arguments.putSerializable(KEY_OnlineTaobaoAdBean, adBean);
        page.setArguments(arguments);
        return page;
    }
    
    private void checkMoreNotice() {
    	
    	// Turns the notice flag on when more than a day has passed since the stored time. With
    	// nothing stored, the default of 0 always passes the check.
    	long last = PrefUtil.getLong(mContext, "detail_more_undisplay_time", 0l);
        long now = System.currentTimeMillis();
        if(now - last > DateUtils.DAY_IN_MILLIS) {
        	PrefUtil.putBoolean(mContext, "detail_more_show_notice", true);
        }
    }
    private void initAdOnline() {
        // The channel gets a trailing comma so the contains check below matches comma-terminated
        // entries in the configured list.
        String channel = null;
        try{
            channel = CtxUtil.getUmengChannel(mContext) + ",";
        }catch (Exception e) {
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
        	CrashlyticsUtil.logException(e);
            // An OutOfMemoryError here also prompts a garbage collection; the channel then stays
            // null and takes the fallback.
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
        } 
        if(TextUtils.isEmpty(channel)) {
            channel = "androidesk";
        }
        String openAdChannle = UmengOnlineUtil.getConfigParam(mContext, "opendChannelForShop");
        // hasAd stays false unless the configured channel list is non-empty and contains "all," or
        // this channel.
        adBean.hasAd = false;
        if(TextUtils.isEmpty(openAdChannle)) {
            return;
        }
        if(!openAdChannle.contains("all,") && !openAdChannle.contains(channel)) {
            return;
        }
        String adTitle = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdName");
        String adURL = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdUrl");
        String adImageURL = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdiconUrl");

        adBean.hasAd = true;
        adBean.adName = adTitle;
        adBean.adIconUrl = adImageURL;
        adBean.adURL = adURL;
    }
    /** Every page is built again on a change, so the pages keep to their items when items are prepended. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
    
    
    public boolean nextHasMore() {
        return nextHasMore;
    }
    
    public boolean previousHasMore() {
        return previousHasMore;
    }


}
