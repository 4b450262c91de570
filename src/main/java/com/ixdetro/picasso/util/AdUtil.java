/*
 * Wraps the ad agent for the app: a remote config flag read at init can switch ads off, and while
 * off the getters return null and the splash request is skipped. Nearly every call into AdAgent
 * sits inside catches for both Exception and Error, so a failing agent yields null or a no-op
 * instead of a crash. Beyond the getters, it places list ads into a content list at computed
 * positions, handles ad clicks by opening an installed app, downloading an APK or opening a web
 * page, builds app-detail ad tabs, and turns a JSON config into row offsets for a second ad
 * source. Shared static state is mIsClosed, set only by initAd, and two counters that initAd and
 * destoryAd zero; until initAd runs mIsClosed is false, so the getters go straight to AdAgent.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.AdAgent;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtil {

	private static final String tag = "AdUtil";

	/**
	 * Platform name passed to AdAgent.init.
	 */
	private static final String PLATFORM = "picasso";

    public static final String AD_HOMEPAGE = "homepage_x";
    /**
     * Slot keys handed to AdAgent.getAd and getAds for the matching AdType value.
     */
    public final static String AD_BIG = "big";
    public final static String AD_BIGINSIDE = "biginside";
    public final static String AD_QUIT = "quit";

    /**
     * Set only by initAd from checkCloseAd; while true, the getters below return null without
     * calling AdAgent.
     */
    private static boolean mIsClosed;
    /**
     * Quit-ad display counter, raised by adQuitIndex and zeroed by initAd, destoryAd and
     * resetAdQuitIndex.
     */
    private static int AD_QUIT_INDEX;

    /**
     * Counter for biginside ads, raised by increaseOneAdBiginsideIndex and zeroed at init and
     * destroy.
     */
    private static int AD_BIGINSIDE_INDEX;


    /**
     * Mapped to slot keys in getAd and getad; HOMEPAGE has no branch in either, so asking for it
     * yields null.
     */
    public enum AdType {
        BIG, BIGINSIDE,
        QUIT,HOMEPAGE;
    }
    /**
     * Returns true only when the online config param "close_ad_guide" equals "true" in any letter
     * case, so "TRUE" closes ads while a missing, empty or other value keeps them on.
     */
    public static boolean checkCloseAd(Context cxt){
        String cloaseAd = UmengOnlineUtil.getConfigParam(cxt,
                "close_ad_guide");
        LogUtil.i(tag, "cloaseAd = " + cloaseAd);
        if (!TextUtils.isEmpty(cloaseAd)) {
            if (cloaseAd.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return  false;
    }
    /**
     * Reflects the value computed by the last initAd call.
     */
    public static boolean isClosed(){
        return mIsClosed;
    }

    /**
     * 初始化广告
     */
    public static void initAd(final Context cxt, boolean isDebug) {
        // Counters are reset before the close check, so they restart at zero even when ads are
        // switched off; when closed, AdAgent.init is skipped entirely.
        try {
            resetAdQuitIndex();
            resetAdBiginsideIndex();
            mIsClosed = checkCloseAd(cxt);
            if (mIsClosed){
                return ;
            }

            // The channel comes from CtxUtil, so the agent is told which distribution channel the
            // build belongs to.
            AdAgent.init(cxt, PLATFORM, CtxUtil.getUmengChannel(cxt),true);
            AdAgent.setDebug(isDebug);
		}catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only zeroes the two counters; it neither shuts the agent down nor changes mIsClosed.
     */
    public static void destoryAd() {
        try {
            resetAdQuitIndex();
            resetAdBiginsideIndex();
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * 记数置零
     */
    public static void resetAdQuitIndex() {
        AD_QUIT_INDEX = 0;
    }

    /**
     * 每次显示记数加＋１
     */
    public static int adQuitIndex() {
        // Increments before returning, so the first call after a reset gives 1, the next 2, and so
        // on.
        AD_QUIT_INDEX++;
        return AD_QUIT_INDEX;
    }

    /**
     * Returns null when ads are closed or the agent throws, so callers must null-check the result.
     */
    public static AdBundleBean getBundleAd() {
        AdBundleBean bundleAd = null;
        try {
            if (isClosed()){
                return bundleAd;
            }
            bundleAd = AdAgent.getInstance().getBundleBean();
        }catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return bundleAd;
    }
    /**
     * Same pattern as getBundleAd, but failures are only printed, not sent to the crash reporter.
     */
    public static  AdBundleBean getAdApp( ) {
        AdBundleBean adBundle = null;
        try {
            if (isClosed()){
                return adBundle;
            }
            adBundle = AdAgent.getInstance().getBundleApp();
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return adBundle;
    }
    /**
     * Supplies the per-type tab counts that metaPageTabs reads.
     */
    public static  AppDetailConfigBean getAppDetailConfig( ) {
        AppDetailConfigBean appDetailConfigBean = null;
        try {
            if (isClosed()){
                return appDetailConfigBean;
            }
            appDetailConfigBean = AdAgent.getInstance().getAppDetailCondfig();
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return appDetailConfigBean;
    }
    /**
     * Each call asks the agent again, which metaPageTabs relies on when it retries for a non-null
     * or different bean.
     */
    public static  AdAppDetailBean getAppDetailBean( ) {
        AdAppDetailBean appDetailBean = null;
        try {
            if (isClosed()){
                return appDetailBean;
            }
            appDetailBean = AdAgent.getInstance().getAppDetailBean();
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return appDetailBean;
    }
    /**
     * When ads are closed it returns without calling AdAgent, so nothing from here reaches the
     * listener.
     */
    public static void getSplashAd(final Context context,  DBDiskCache.OnSplashFinishListener listener) {
        try {
            if (isClosed()){
                return ;
            }
            AdAgent.getInstance().getSplashBean(context, listener);
        }catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }

    }
    public static List<AdSplashBean> getSplashAds() {
        List<AdSplashBean> list = null;
        try {
            if (isClosed()){
                return list;
            }
            list = AdAgent.getInstance().getSplashBeans();
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Unlike the getters, this does not check isClosed; synchronized on the AdUtil class, so it is
     * serialized with every other synchronized method here, including insertAd.
     */
    public static synchronized void showAd(AdSplashBean adSplashBean) {
        try {
            AdAgent.getInstance().showAd(adSplashBean);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }
    public static synchronized void clickAd(AdSplashBean adSplashBean) {
        try {
            AdAgent.getInstance().clickAd(adSplashBean);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }
    public static synchronized void showAd(AdAppDetailBean adSplashBean) {
        try {
            AdAgent.getInstance().showAd(adSplashBean);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A null item is ignored; itemidx plays no part in the report.
     */
    public static synchronized void showAd(final int itemidx, AdBean item) {
        try {

            if (item == null) {
                return;
            }
            AdAgent.getInstance().showAd(item);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reports the download to the agent; adClickAction calls this just before downloadApk starts
     * the actual transfer.
     */
    public static synchronized void downloadAd(AdBean item) {
        try {

            if (item == null) {
                return;
            }
            AdAgent.getInstance().downloadAd(item);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }

    public static synchronized void clickAd(AdBean item) {
        try {
            AdAgent.getInstance().clickAd(item);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Always returns the constant 5.
     */
    public static synchronized int getYdAdPosition() {
        return   5;
    }

    /**
     * Pre-increments and returns the new value; adBiginsideIndex reads the same counter without
     * changing it.
     */
    public static int increaseOneAdBiginsideIndex() {
        AD_BIGINSIDE_INDEX++;
        return AD_BIGINSIDE_INDEX;
    }

    public static int adBiginsideIndex() {
        return AD_BIGINSIDE_INDEX;
    }

    public static void resetAdBiginsideIndex() {
        AD_BIGINSIDE_INDEX = 0;
    }


    /**
     * Only a negative skip is rejected, so zero is accepted despite the log text. QUIT requests
     * pass no listener, and HOMEPAGE falls through every branch and returns null.
     */
    public static AdBean getAd(int skip, AdType type, AdAgent.AdvThirdListener googleAdvListener) {
        AdBean advItem = null;
        try {
            if (skip < 0) {
                LogUtil.e(tag, "position must > 0");
                return advItem;
            }
            if (type == AdType.BIG) {
                advItem = AdAgent.getInstance().getAd(AD_BIG, skip, googleAdvListener);
            } else if (type == AdType.BIGINSIDE) {
                advItem = AdAgent.getInstance().getAd(AD_BIGINSIDE, skip, googleAdvListener);
            } else if (type == AdType.QUIT) {
                advItem = AdAgent.getInstance().getAd(AD_QUIT, skip, null);
            }
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return advItem;
    }

    /**
     * Fetches a batch of ads for a slot; only BIG and BIGINSIDE are handled, any other type
     * returns null.
     */
    public static List<AdBean> getad(int skip, int limit, AdType type) {
        List<AdBean> advItems = null;
        try {
            if (type == AdType.BIG) {
                advItems = AdAgent.getInstance().getAds(AdUtil.AD_BIG, skip, limit);
            } else if (type == AdType.BIGINSIDE) {
                advItems = AdAgent.getInstance().getAds(AdUtil.AD_BIGINSIDE, skip, limit);
            }
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }

        return advItems;
    }

    /**
     * Mixes ads into detailItems in place and returns how many were added, which the caller can
     * add to adCount for the next page. skip and limit are in content-list terms including ads;
     * adCount is the number of ads already placed above this page; lastGoogleAdRowIndex shifts
     * positions for rows taken by another ad source.
     */
    public static synchronized int insertAd(int skip, int limit, int adCount, int lastGoogleAdRowIndex, AdType type, List detailItems) {
        int inserted = 0;

        // Removes ads already inserted so the offset counts content only. Example: skip 30,
        // adCount 2 gives adSkip 28.
        int adSkip = skip - adCount;
        // With adSkip 28, limit 30 and lastGoogleAdRowIndex 0, adLimit is 58, and this value is
        // passed to getad as its limit argument.
        int adLimit = adSkip + limit - lastGoogleAdRowIndex;

        List<AdBean> advItems = AdUtil.getad(adSkip, adLimit, type);
        LogUtil.i("AdUtil", "ad item list = " + advItems + " skip = " + skip + " adCount = " + adCount);
        if (advItems == null) {
            return inserted;
        }
        // A null entry stops the whole loop and returns the count so far, so any later ads in the
        // batch are dropped.
        for (AdBean advItemBean : advItems) {
            if (advItemBean == null) {
                return inserted;
            }
            DetailAdBean detailAdItem = new DetailAdBean();
            detailAdItem.isAd = true;
            detailAdItem.id = advItemBean.getId();
            // The material image serves as wallpaper, full image and thumbnail, so the ad renders
            // like a normal content item.
            detailAdItem.wp = advItemBean.getMaterialBean().getImg();
            detailAdItem.imageURL = detailAdItem.wp;
            detailAdItem.thumbURL = detailAdItem.wp;
            detailAdItem.desc = advItemBean.getDesc();
            detailAdItem.adItem = advItemBean;
            detailAdItem.resType = detailAdItem.metaInfo().type;

            // Converts the ad's index into a local list position. Example: index 35, adSkip 28,
            // lastGoogleAdRowIndex 0 gives 35 - 28 - 1 + 0 = 6.
            int position = advItemBean.getIndex() - adSkip - 1 + lastGoogleAdRowIndex;
            LogUtil.i("AdUtil", "skip = " + adSkip + " limit = " + limit + " position = " + position + " size = " + detailItems.size() + " advItemBean.getPosition() = " + advItemBean.getPosition());
            // Positions are clamped: negative goes to the front and past the end is appended, so
            // add never throws on range. Each insert shifts the later items, so the order of ads
            // in the batch matters.
            if(position < 0){
                detailItems.add(0,detailAdItem);
            }else if(position >= detailItems.size()){
                detailItems.add(detailAdItem);
            } else {
                detailItems.add(position,detailAdItem);
            }
            inserted++;
        }
        return inserted;
    }



    /**
     * 处理广告点击：已安装则打开应用，apk 广告则下载，网页广告则打开网页
     */
    public static void adClickAction(Context context, AdBean item ,int pos,String type) {
        // item must be non-null, as getPkg is called before any check. Click analytics run first,
        // and analyticsClick also reports the click to the agent, before the action is chosen.
        LogUtil.i("AdUtil", "package name = " + item.getPkg());
        UserActionManager.sendClickAdAction(context);
        AdUtil.analyticsClick(context, item,pos);

        if (item.isApk()) {
            // If the advertised package is already installed, the user is asked to open it instead
            // of downloading it again.
            if (!TextUtils.isEmpty(item.getPkg()) && CtxUtil.isAppInstalled(context, item.getPkg())) {
                try {
                    AdUtil.openApp(context, item.getPkg());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                return;
            }

            try {
                // An APK ad without a target URL cannot be downloaded, so the user sees a failure
                // toast.
                if (TextUtils.isEmpty(item.getTarget())) {
                    ToastUtil.showToast(context, R.string.op_failed);
                    return;
                }

                // downloadApk rejects an empty id or name, so missing ones are filled in here. The
                // id becomes the current time in milliseconds.
                if (TextUtils.isEmpty(item.getId())) {
                    item.setId("" + System.currentTimeMillis());
                }

                if (TextUtils.isEmpty(item.getTitle())) {
                    String _time = "" + System.currentTimeMillis();
                    // The title uses the second half of the millisecond string. Example:
                    // "1234567890123" has length 13, 13/2 = 6, so the title is "APP 7890123".
                    item.setTitle("APP " + _time.substring(_time.length() / 2));
                }
            } catch (Exception e) {
                CrashlyticsUtil.logException(e);
                e.printStackTrace();
            }catch (Error e) {
                CrashlyticsUtil.logException(e);
                e.printStackTrace();
            }
            AdUtil.downloadAd(item);

            AdUtil.downloadApk(context, item.getId(), item.getTarget(), item.getTitle(),item);
        } else if (item.isWeb()) {
            // Web ads open their target in the in-app WebActivity; any other ad kind shows a
            // not-supported toast.
            WebActivity.launch(context, item.getTarget());
        } else {
            ToastUtil.showToast(context, R.string.system_not_support);
        }
    }

    /**
     * Shows a confirmation dialog; the package is launched only from the positive button, while
     * cancel just dismisses.
     */
    private static void openApp(final Context context, final String packageName) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.start_other_app);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();

                        CtxUtil.launchAppFormPackage(context, packageName);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Starts a notified APK download for an ad. Any empty id, URL or name aborts with a failure
     * toast; advItem must be non-null because its ad position is read.
     */
    public static void downloadApk(final Context context, String id, String apkURL, String name, final AdBean advItem) {
        final AppBean app = new AppBean();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(apkURL) || TextUtils.isEmpty(name)) {
            ToastUtil.showToast(context, R.string.op_failed);
            return;
        }
		
		app.id = id;
        app.apkURL = apkURL;
        app.name = name;
        // Tags the install with the ad position, e.g. position "3" gives "app_ad_installed_3".
        app.installType = "app_ad_installed_" + advItem.getAdPos();

        // Registers the id with DownloadReceiver once, so a repeated click does not add a
        // duplicate entry.
        if (!DownloadReceiver.downingList.contains(app.id)) {
            DownloadReceiver.downingList.add(app.id);
        }

        // Only start and success send analytics events, each carrying the APK URL and ad position;
        // the other callbacks do nothing.
        ApkDownUtil.downApkWithNotification(context, app, true, true, new ApkDownUtil.DownloadApkListener() {

            @Override
            public void onStartDownload() {
                ToastUtil.showToast(context, R.string.start_download);
                AnalysisUtil.eventHasEventURL("app_ad_start_download", app.apkURL,advItem.getAdPos());
            }

            @Override
            public void onLocalExistInstall() {
            }

            @Override
            public void onDownloadSuccess() {
                AnalysisUtil.eventHasEventURL("app_ad_finish_download", app.apkURL,advItem.getAdPos());
            }

            @Override
            public void onDownloadStop() {
            }

            @Override
            public void onDownloadError() {
            }
        });
    }


    /**
     * isView selects the key: a view writes "view_result" as "show true" or "show false",
     * otherwise "click_result" as "click ...".
     */
    public static void analyticsYdReport(Context context, boolean isView, boolean success) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "test");
        map.put("version", CtxUtil.getVersionName(context));
        map.put("channel", CtxUtil.getUmengChannel(context));
        if (isView) {
            map.put("view_result", "show " + success);
        } else {
            map.put("click_result", "click " + success);
        }
    }

    /**
     * A null item is ignored. Sends an "ad_op" event with pos as text, the ad position, id and
     * title, then reports the click to the agent through clickAd.
     */
    public static void analyticsClick(Context context, AdBean item,int pos) {
        if (item == null) {
            return;
        }


            Map<String, String> map = new HashMap<String, String>();
            map.put("tag", "test");
            map.put("version", CtxUtil.getVersionName(context));
            map.put("channel", CtxUtil.getUmengChannel(context));
            map.put("click", item.getTitle());
            map.put("queue", item.getAdPos());

        AnalysisUtil.eventHasXd("ad_op", ""+pos,"",item.getAdPos(),item.getId(),item.getTitle());
            clickAd(item);
    }

       /**
        * Returns at once when context is null or type is empty.
        */
       public static void analyticsGdtNativeAdClick(Context context, String type, int adPlatform) {
        if (context == null || TextUtils.isEmpty(type)) {
            return;
        }
            Map<String, String> map = new HashMap<String, String>();
            map.put("tag", "test");
            map.put("version", CtxUtil.getVersionName(context));
            map.put("channel", CtxUtil.getUmengChannel(context));
            map.put("click", type);
            map.put("positon", "" + adPlatform);

    }

    /**
     * Sends an "ad_show" event for a non-null item; unlike analyticsClick it does not call the
     * agent's showAd.
     */
    public static void analyticsShow(Context context, AdBean item,int pos) {
        if (item == null) {
            return;
        }


        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "test");
        map.put("version", CtxUtil.getVersionName(context));
        map.put("channel", CtxUtil.getUmengChannel(context));
        map.put("show", item.getTitle());
        map.put("queue", item.getAdPos());

        AnalysisUtil.eventHasXd("ad_show", ""+pos,"",item.getAdPos(),item.getId(),item.getTitle());

    }



        /**
         * The type value joins the two arguments with an underscore, e.g. "splash" and "img" give
         * "splash_img".
         */
        public static void analyticsSplashAd(Context context,String splash_ad,String image) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "test");
        map.put("version", CtxUtil.getVersionName(context));
        map.put("type", splash_ad + "_" + image);
    }


    /**
     * Pads titles so there is one per page factory, named module plus "-" plus a zero-based
     * counter. Example: 5 factories and 3 titles add "module-0" and "module-1"; with titles
     * already at least as many, nothing changes.
     */
    public static void metaPageTabNames(List<String> mPageTitles, List<PageWithTabFactory> mPageFactorys, ItemMetaInfo metaInfo) {
        if (mPageTitles == null || mPageFactorys == null || metaInfo == null) {
            return;
        }
        if (mPageTitles.size() >= mPageFactorys.size()){
            return;
        }
        int _adCount = mPageFactorys.size() - mPageTitles.size();
        for (int i = 0; i < _adCount; i++) {
            mPageTitles.add(metaInfo.module + "-" + i);
        }
    }

    /**
     * Convenience overload with no second meta info, so default tab styling is used.
     */
    public static void metaPageTabs(List<String> mPageTitles, List<PageWithTabFactory> mPageFactorys, ItemMetaInfo metaInfo) {
        metaPageTabs(mPageTitles, mPageFactorys, metaInfo,null);
    }
    /**
     * Rebuilds tab titles and appends app-detail ad pages. Titles are cleared once the config
     * exists, even if no tab is added, while existing factories are kept.
     */
    public static void metaPageTabs(List<String> mPageTitles, List<PageWithTabFactory> mPageFactorys, ItemMetaInfo metaInfo,ItemMetaInfo metaInfo2) {
        LogUtil.i(tag, "metaPageTabs metainfo module = " + (metaInfo == null ? "null" : metaInfo.module));
        if (mPageTitles == null || mPageFactorys == null || metaInfo == null) {
            return;
        }
        if (getAppDetailConfig()==null){
            return;
        }
        mPageTitles.clear();
        int count = 0;
        // The content type picks which config count applies: 1 wallpaper, 4 ring, 2 live, 3 lock,
        // 9 L3_dv, 17 appwall_dv; any other type leaves count at 0.
        if (metaInfo.type == 1){
            count = getAppDetailConfig().getWallpaper();
        }else  if (metaInfo.type == 4){
            count = getAppDetailConfig().getRing();
        }else if (metaInfo.type == 2){
            count = getAppDetailConfig().getLive();
        }else if (metaInfo.type == 3){
            count = getAppDetailConfig().getLock();
        }else if (metaInfo.type == 9){
            count = getAppDetailConfig().getL3_dv();
        }else if (metaInfo.type == 17){
            count = getAppDetailConfig().getAppwall_dv();
        }
        // Only counts from 1 to 10 add tabs; zero, negative or larger counts add none.
        if (count > 0 && count <= 10 ) {
            for (int i = 0; i < count; i++) {
                try {
                    // Up to three fetches are tried for a non-null bean; if all fail, the loop
                    // ends and tabs added so far stay.
                    AdAppDetailBean appDetailBean = AdUtil.getAppDetailBean();
                    if (appDetailBean == null) {
                        appDetailBean = AdUtil.getAppDetailBean();
                    }

                    if (appDetailBean == null) {
                        appDetailBean = AdUtil.getAppDetailBean();
                    }

                    if (appDetailBean == null) {
                        return;
                    }
                    // A name already used as a title triggers one more fetch, and that result is
                    // added even if its name repeats.
                    if (mPageTitles.contains(appDetailBean.getName())) {
                        appDetailBean = AdUtil.getAppDetailBean();
                    }
                    if (appDetailBean == null) {
                        return;
                    }
                    mPageTitles.add(appDetailBean.getName());
                    // metaInfo2, when given, supplies the tab background and colour resources for
                    // the page.
                    if (metaInfo2 == null) {
                        mPageFactorys.add(InnerWebPage.getFactory(metaInfo, appDetailBean));
                    } else {
                        mPageFactorys.add(InnerWebPage.getFactory(metaInfo, appDetailBean, metaInfo2.tabBgResId, metaInfo2.tabColorResId));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    return;
                }catch (Error e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }



    /**
     * Parses the online config param "gdt_ad_splitcount_config_6" as a JSON object; an empty or
     * unparsable value yields null.
     */
    private static JSONObject getGdtUmengConfig(Context context) {
        String umengSettings6 = UmengOnlineUtil.getConfigParam(context, "gdt_ad_splitcount_config_6");
        if(TextUtils.isEmpty(umengSettings6)) {
            return null;
        }

        try {
            return new JSONObject(umengSettings6);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns offsets, relative to start, of rows in [start, end) where gdt ads go. The array
     * under keyName lists fixed rows, with the second-to-last also serving as maxRow and the last
     * as step. Missing config, empty key or fewer than two entries give an empty list.
     */
    public static ArrayList<Integer> getGdtSplitRows(Context context, String keyName, int start, int end) {
        ArrayList<Integer> willInsertRows = new ArrayList<>();

        JSONObject umengContain =  getGdtUmengConfig(context);
        if (umengContain == null) {
            return willInsertRows;
        }

        if (TextUtils.isEmpty(keyName)) {
            return willInsertRows;
        }

        JSONArray splitRows = umengContain.optJSONArray(keyName);
        if (splitRows == null || splitRows.length() < 2) {
            return willInsertRows;
        }

        LogUtil.i(tag,"start = "+start+" end = "+end);

        // Example array [3, 8, 15, 10]: maxRow is 15 and step is 10.
        int maxRow = splitRows.optInt(splitRows.length() - 2);
        int step = splitRows.optInt(splitRows.length() - 1);
        ArrayList<Integer> willGdtInsertRows = new ArrayList<>();
        // Every entry except the step is a fixed row, so maxRow itself is included; for the
        // example the fixed rows are 3, 8 and 15.
        for (int i = 0; i < splitRows.length() - 1; i++) {
            int willInsertRow = splitRows.optInt(i);
            willGdtInsertRows.add(willInsertRow);
        }
        // Past maxRow, rows repeat every step while at most end. With start 20 and end 40 the
        // example adds 25 and 35, stopping before 45.
        if (end > maxRow) {
            int rowAdd = 1;
            while (true) {
                int willInsertRow = maxRow + step * rowAdd;
                if (willInsertRow > end) {
                    break;
                }
                willGdtInsertRows.add(willInsertRow);
                rowAdd++;
            }
        }
        // Rows outside [start, end) are dropped and the rest become start-relative, so the example
        // yields offsets 5 and 15.
        for (int row:willGdtInsertRows) {
            if(row < start || row >= end) {
                continue;
            }

            LogUtil.i(tag,"willInsertRow aaa = "+row);
            int insertPos = row - start;
            if (insertPos < 0) {
                continue;
            }
            willInsertRows.add(insertPos);
        }

        for (int row: willInsertRows) {
            LogUtil.i(tag, "willInsertRow = " + row);
        }

        LogUtil.i(tag, "getGdtSplitRows " + " willInsertRows length = " + willInsertRows.size());
        return willInsertRows;
    }


}
