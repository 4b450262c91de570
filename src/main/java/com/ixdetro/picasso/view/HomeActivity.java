/*
 * Hosts the main screen: it gates startup on a privacy-consent fragment, then sets up services,
 * ads, receivers and background tasks, and switches the bottom-tab fragments. onCreate publishes
 * the static instance and runs initActivity, which checks consent and, unless the first-run
 * fragment is still waiting, calls lazyInitConfig. onCreate then posts lazyLoadMain to the decor
 * view, so the layout and bottom bar are built on a later main-thread pass, and lazyInitConfig in
 * turn defers lazyLoadConfig behind that view work. Tab clicks go through a private launch helper
 * that tracks mOldFragment as the visible page, and onDestroy releases receivers, caches and
 * shared singletons.
 */
package com.ixdetro.picasso.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.generalcontroller.RepeatTimer;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.model.manager.TransferManager;
import com.ixdetro.picasso.model.manager.WpImageSizeManager;
import com.ixdetro.picasso.receiver.AppChangeReceiver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.share.ShareToQQ;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.task.common.ClearFileTask;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryAlbumTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.splash.SplashManager;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.FeedbackUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.util.nav.NavUtil;
import com.ixdetro.picasso.util.screenlocker.SlLockerSwitchListener;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.ad.AdDialog;
import com.ixdetro.picasso.view.ad.AdDialogFragment;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.picasso.view.nav.NavBottomBar;
import com.ixdetro.picasso.view.ringtone.RtDetailPlayImageButton;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.androidesk.R;
import com.androidesk.wxapi.WXManager;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.commons.type.update.UpdateManager;
import com.quarivik.dict.ConfigMapLoader;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页，所有fragment切换的起始地，所有页面的源头
 *
 */
public class HomeActivity extends BaseActivity implements AnalysisNameInterface {
    /**
     * Log tag, also used as the fragment tag when the privacy fragment is shown.
     */
    private static final String tag = "HomeActivity";
    /**
     * Static and shared by all callers of closeKeyRefreshView, which uses it to re-show a hidden
     * page 200 ms later.
     */
    private static Handler handleViewDelay = new Handler();
    public ProgressBar uploadProgressBar;
    /**
     * Static and written only through setMainLayout, so getMainLayout can be read without an
     * activity instance.
     */
    private static MainLayout mMainLayout;
    private NavViewPager mMainNavViewPager;
    //点击通知弹出框
    public PopupWindow noticePopWindow;
    /**
     * Set to true in onCreate and back to false in onDestroy, together with sInstance.
     */
    public static boolean hasInstance = false;
    /**
     * Points at the activity between onCreate and onDestroy; onDestroy sets it to null.
     */
    public static HomeActivity sInstance;
    /**
     * -1 means no primary index has been set yet.
     */
    private int mPrimaryIndex = -1;
    /**
     * Secondary index per primary index; slots that were never set hold -1, padded in by the
     * getter and setter below.
     */
    private List<Integer> mSecondaryIndices = new ArrayList<Integer>();
    private AppChangeReceiver mAppChangeReceiver;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Each listener is called in insertion order when the menu key is pressed; entries are added
     * by addMenuKeyListener.
     */
    private List<onMenuKeyListener> menuKeyListeners = new ArrayList<>();
    /**
     * Set in onDestroy; the delayed float-ad runnable checks it so nothing loads into a destroyed
     * activity.
     */
    private boolean mIsDestory;
    private boolean mIsResume;
    /**
     * Float ad container, looked up by loadFloatAd; it stays null until then, so refreshFloatAd
     * does nothing before the first load.
     */
    private FrameLayout mHomeRecomend;
    /**
     * Receives back-key presses from onKeyDown; it may be null, in which case the back key goes
     * straight to the default handling.
     */
    private MainFragment.onBackHomePageListener mBackHomePageListener;

    private NavBottomBar mBottomBar;

    /**
     * Fragment currently shown by the bottom bar. launch compares it by reference to tell a tap on
     * the current tab (reload) from a switch. It is null before the first tab is launched.
     */
    private NavBaseFragment mOldFragment;

    /**
     * Kept as a field so the consent callbacks can dismiss the same fragment they were attached
     * to.
     */
    private PrivacyFragment privacyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        hasInstance = true;
        initActivity();
        // Posting to the decor view defers setContentView and initView until after onCreate
        // returns, behind anything initActivity has already posted. Without a window the layout is
        // built at once.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    lazyLoadMain();
                }
            });
        } else {
            lazyLoadMain();
        }
    }

    /**
     * setContentView must come first because initView finds the guide cover and the bottom bar by
     * id.
     */
    private void lazyLoadMain() {
        setContentView(R.layout.main_activity);
        initView();
    }

    /**
     * Defers lazyLoadConfig twice: first to the decor view, then either to the bottom bar or to
     * the main looper. If the bottom bar does not exist yet, the re-post goes to the end of the
     * main queue, behind work already queued there, such as lazyLoadMain.
     */
    private void lazyInitConfig() {
        LogUtil.i(tag, "lazyInitConfig");
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (getBottomBar() != null) {
                        getBottomBar().post(mConfigRunnable);
                        LogUtil.i(tag, "bottom is not null");
                    } else {
                        // This runs inside the decor view's runnable on the main thread, so this
                        // Handler is bound to the main looper.
                        new Handler().post(mConfigRunnable);
                    }
                }
            });
        } else {
            // Without a window there is nothing to wait for, so the config loads synchronously.
            lazyLoadConfig();
        }
    }

    /**
     * A single instance, so the same runnable is posted whichever branch lazyInitConfig takes.
     */
    private Runnable mConfigRunnable = new Runnable() {
        @Override
        public void run() {
            lazyLoadConfig();
        }
    };

    /**
     * One-time startup work that runs only after consent exists. It is reached through
     * lazyInitConfig, either straight from initActivity for returning users or from a privacy
     * agree callback.
     */
    private void lazyLoadConfig() {
        // Both Exception and Error are caught so a failure in this first step only gets logged and
        // the rest of the setup still runs.
        try {
            CrashlyticsUtil.startCrashlytic(this);
        } catch (Exception e) {
            LogUtil.i(HomeActivity.this, e.getMessage());
        } catch (Error e) {
            LogUtil.i(HomeActivity.this, e.getMessage());
        }

        //新老用户都需要进行的
        DownloadService.create(HomeActivity.this);
        //检查远程配置中的新版本
        UpdateManager.getInstance().checkUpdate(HomeActivity.this);
        //初始化广告，并缓存开屏图片
        AdUtil.initAd(HomeActivity.this, Const.PARAMS.DEBUG);
        // The callback passes the splash list on to a new thread, so the main thread is not held
        // while the splash images sync.
        AdUtil.getSplashAd(HomeActivity.this, new DBDiskCache.OnSplashFinishListener() {
            @Override
            public void onSplashFinish(final List<AdSplashBean> splashBeans) {
                // downloads the images: off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SplashManager.getInstance().syncSplash(splashBeans);
                    }
                }).start();
            }
        });
        AnalysisUtil.initVisit(HomeActivity.this);
        AnalysisUtil.initApp(HomeActivity.this);
        // Drops the window background once the content is in place, so it is not drawn under the
        // layout.
        getWindow().setBackgroundDrawable(null);

        //页面创建，开始注册WX
        WXManager.initWXAPI(HomeActivity.this);
        //恢复本地皮肤，已下线的皮肤删除
        SkinManager.init(HomeActivity.this);
        //开始获取皮肤数据
        SkinManager.requestSkinDatas(HomeActivity.this);
        //初始化图片大小功能
        WpImageSizeManager.initManager(this);
        //初始化CDN和服务监控的异常
        NetworkAnalysisUtil.IS_FIRST_CDN_EXCEPTION = true;
        // Resets both first-exception flags, so the network analysis starts fresh for this
        // session.
        NetworkAnalysisUtil.IS_FIRST_SERVICE_EXCEPTION = true;
        //注册广播
        registReceiver();
        //初始化微博工具
        WeiBoUtil.getInstance().initWeibo(this, null);
        //推送启动和页面启动，可以直接调转详情，要在元素初始化完成后调用启动
        TransferManager.transferAction(this, getIntent());
        //请求标题
        TitleBean.requestTitle(this);
        LogUtil.i(tag, "have stoage = " + DeviceUtil.hasExternalStorage(this));
        LogUtil.i(tag, "stoage path = " + DeviceUtil.getExternalStorage(this));
        LogUtil.i(tag, "root path = " + Const.Dir.ROOT);
        //注册一下实体类对应的页面
        initBeanFactory();
        // 开屏解锁
        try {
            // If the locker is enabled, its service is started; otherwise the disabled state is
            // written explicitly. Any exception is printed, and setup continues.
            if (SlPrefs.isLockerEnabled(this)) {
                SlService.start(this);
            } else {
                SlPrefs.setLockerEnabled(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // KVManager is initialised here and saved in onDestroySomething, so the two must stay
        // paired.
        KVManager.init(this);
        executeTask();

        SWScoreManager.initLocalScore();
        SdkUtils.getInstance().startIpipService(HomeActivity.this, 5000L);
        SdkUtils.getInstance().startLaHuo(HomeActivity.this);
        // The dialog ad is shown only when the application's dialog config says so; getAdDialog
        // builds the dialog once and reuses it.
        boolean isDialogConfig = IxdetroApplication.getDialogConfig(this).isShow();
        if (isDialogConfig) {
            getAdDialog().show();
        }
    }

    private AdDialog adDialog;

    /**
     * Lazily creates the dialog on first use and returns the same instance afterwards.
     */
    private AdDialog getAdDialog() {
        if (adDialog == null) {
            adDialog = new AdDialog(this);
        }
        return adDialog;
    }

    /**
     * True only while the first-run privacy fragment is waiting for an answer; agree() sets it
     * back to false.
     */
    public boolean isGuideShow() {
        return mGuideShow;
    }

    private boolean mGuideShow;

    /**
     * Decides which consent flow applies: first run (full guide), a newer remote policy version
     * (update prompt), or neither. Each path reaches lazyInitConfig only once consent is known.
     * The first-run path also holds back the default tab and the float ad until agree().
     */
    protected void initActivity() {
        LogUtil.i(this, "initActivity");
        //设置用户代理
        HttpClientSingleton.setUserAgent(this);
        //判断是否是第一次打开应用，如果是则显示guide（隐私协议）页面
        boolean isFirst = PrefUtil.getBoolean(this, "guide_first", true);

        //读取远程隐私协议版本号，大于本地版本时老用户也显示隐私新协议提示
        boolean needUpdatePrivacy = false;
        // Stays 0 when the key is missing, its value is null or it is not a number. In those cases
        // needUpdatePrivacy stays false. Example: remote "3" with local 2 gives true; remote "abc"
        // throws NumberFormatException and leaves both at their defaults.
        int remoteVersionCode = 0;
        String privacy = "private_policy_update_version";
        Map<String, String> map = ConfigMapLoader.getInstance().getResponseMap();
        int localVersion = PrefUtil.getInt(this, privacy, 0);
        if (map.containsKey(privacy)) {
            String value = map.get(privacy);
            if (value != null) {
                try {
                    remoteVersionCode = Integer.valueOf(value);
                    needUpdatePrivacy = remoteVersionCode > localVersion;
                } catch (NumberFormatException e) {
                    remoteVersionCode = 0;
                    e.printStackTrace();
                }
            }
        }
        // A final copy is needed so the anonymous callbacks below can store it.
        final int remoteVersion = remoteVersionCode;
        // The first-run flag is cleared before the user answers; disagree() writes it back to
        // true, so the next launch asks again.
        if (isFirst) {
            mGuideShow = true;
            PrefUtil.putBoolean(this, "guide_first", false);

            FragmentManager fm = getSupportFragmentManager();
            privacyFragment = new PrivacyFragment();
            privacyFragment.setPrivacyClick(new PrivacyFragment.PrivacyClick() {
                @Override
                public void agree() {
                    // Storing the remote version means the update prompt does not appear for this
                    // policy version again. The calls after it run the work that initView skipped
                    // while mGuideShow was true.
                    PrefUtil.putInt(HomeActivity.this, "private_policy_update_version", remoteVersion);
                    privacyFragment.dismiss();
                    mGuideShow = false;
                    // loadDefaultContent returns at once if the bottom bar has not been built yet.
                    loadDefaultContent();
                    delayLoadFloatAd();
                    LogUtil.i(HomeActivity.this, "GuideFragment finish");
                    lazyInitConfig();
                }

                @Override
                public void disagree() {
                    // finish() is called before the flag is restored; both take effect, and the
                    // next launch is treated as a first run again.
                    HomeActivity.this.finish();
                    PrefUtil.putBoolean(HomeActivity.this, "guide_first", true);
                }
            });
            privacyFragment.show(fm, tag);
        } else if(needUpdatePrivacy){
            FragmentManager fm = getSupportFragmentManager();
            privacyFragment = new PrivacyFragment();
            privacyFragment.setPrivacyClick(new PrivacyFragment.PrivacyClick() {
                @Override
                public void agree() {
                    PrefUtil.putInt(HomeActivity.this, "private_policy_update_version", remoteVersion);
                    privacyFragment.dismiss();
                    lazyInitConfig();
                }

                @Override
                public void disagree() {
                    HomeActivity.this.finish();
                }
            });
            privacyFragment.show(fm, tag);
        } else {
            // Returning user whose stored policy version is current: config loads without any
            // prompt.
            lazyInitConfig();
        }
        // On the first run the app ad is skipped here, and agree() does not call showAdApp, so it
        // does not appear in that session.
        if (mGuideShow) {
            return;
        }
        showAdApp();
    }

    /**
     * 展示广告应用
     */
    private void showAdApp() {
        // The ad client serves the ads kept from the last start; lazyLoadConfig runs only later.
        AdUtil.initAd(HomeActivity.this, Const.PARAMS.DEBUG);
        // With no app ad available there is nothing to show, so only a log line is written.
        AdBundleBean adApp = AdUtil.getAdApp();
        if (adApp == null) {
            LogUtil.i(tag, "ad is null");
            return;
        }
        // AdDialogFragment decides whether the ad is due; when it is not, nothing is launched.
        if (AdDialogFragment.needShowAd(this)) {
            LogUtil.i(tag, "need show ad");
            AdDialogFragment.launch(this, adApp);
        }
    }

    /**
     * Sets up the guide cover and the bottom-tab listener. The default tab and delayed float ad
     * are loaded only when the first-run consent is not pending.
     */
    protected void initView() {
        //[start_guide_bottom_tab]guide tips tab控件
        final View view = findViewById(R.id.guide_cover_rl);
        // The cover is shown only while the stored flag is still true and the online parameter
        // equals "true" in any case. Tapping it hides it and stores false. If the parameter is
        // anything else, the view keeps its layout visibility.
        if (PrefUtil.getBoolean(this, "need_show_guide", true)) {

            //[start_guide_bottom_tab]是否能显示导航
            String value = UmengOnlineUtil.getConfigParam(this, "show_guide_bottom_tab");
            // Calling equalsIgnoreCase on the literal keeps a null parameter from throwing.
            if ("true".equalsIgnoreCase(value)) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setVisibility(View.GONE);
                        PrefUtil.putBoolean(v.getContext(), "need_show_guide", false);
                    }
                });
            }
        } else {
            view.setVisibility(View.GONE);
        }
        //底部导航tab控件
        mBottomBar = (NavBottomBar) findViewById(R.id.menu_bottom_ll);
        // Each handler logs a nav event and launches its tab's fragment. Every tab except home
        // also tries to load the float ad.
        mBottomBar.setOnItemClickListener(new NavBottomBar.OnItemClickListener() {
            @Override
            public void onHomeClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_home");
                launch(NavFragmentManager.getHomeFragment());//首页
            }

            @Override
            public void onPortraitClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_portrait");
                PageAnaUtil.handleCount(view.getContext(), "home_transverse");
                launch(NavFragmentManager.getWpFragment());//横竖屏
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onDiscoverClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_discover");
                PageAnaUtil.handleCount(view.getContext(), "home_discover");
                launch(NavFragmentManager.getDiscoverFragment(UrlUtil.getDiscoverUrl()));//发现
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onThreeClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_square");
                launch(NavFragmentManager.getSquareFragment(UrlUtil.getSquareUrl()));//广场
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onFourClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_videowp");
                PageAnaUtil.handleCount(view.getContext(), "home_videowallpaper");
                launch(NavFragmentManager.getVideoWpFragment());//热门视频壁纸
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onPersonClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_person");
                PageAnaUtil.handleCount(view.getContext(), "home_mine");
                launch(NavFragmentManager.getUserFragment());//个人用户
                loadFloatAd();
                loadAppStartAd();
            }

            /**
             * 切换页面
             */
            private void launch(NavBaseFragment fragment) {
                // A tap on the tab already showing reloads it instead of switching.
                if (mOldFragment == fragment) {
                    NavUtil.reload(mOldFragment);
                    return;
                }
                // NavUtil gets both the outgoing and the incoming fragment; the visibility hints
                // are updated afterwards, each only when that fragment is non-null.
                NavUtil.launch(HomeActivity.this, mOldFragment, fragment);
                if (fragment != null) {
                    fragment.visibleHint(true);
                }
                if (mOldFragment != null) {
                    mOldFragment.visibleHint(false);
                }
                // Updated last so the next click compares against the page just shown.
                mOldFragment = fragment;
            }
        });
        // While the first-run consent is pending, agree() performs these two steps instead.
        if (mGuideShow) {
            return;
        }
        //首次加载首页
        loadDefaultContent();
        //延迟加载悬浮广告
        delayLoadFloatAd();
    }


    /**
     * Posted 4000 ms ahead. The runnable checks mIsDestory and isFinishing because the Handler can
     * fire after the activity has gone.
     */
    private void delayLoadFloatAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsDestory && !isFinishing()) {
                    loadFloatAd();
                    loadAppStartAd();
                }
            }
        }, 4000);

    }

    /**
     * 显示悬浮广告
     */
    private void loadFloatAd() {
        // With ads disabled, a container that is still visible is hidden, and nothing is loaded.
        if (!Const.PARAMS.HAS_AD) {
            if (mHomeRecomend != null && mHomeRecomend.getVisibility() == View.VISIBLE) {
                mHomeRecomend.setVisibility(View.GONE);
            }
            return;
        }
        try {
            UmengOnlineUtil.getConfigParam(this, "open_click_hide_float_ad");
            // A visible container already has an ad, so it is not reloaded.
            if (mHomeRecomend != null && mHomeRecomend.getVisibility() == View.VISIBLE) {
                LogUtil.i(tag, "recommend ad is show, so just return");
                return;
            }
            // The container is looked up on each call; this is where the field is first set.
            mHomeRecomend = (FrameLayout) findViewById(R.id.home_recommend_iv);
            // Exceptions and Errors from the ad library are both caught and printed, so a failing
            // ad load cannot crash the screen.
            ADTool.getADTool().getManager().getNativeWrapper().loadFloatView(this, mHomeRecomend);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume; it reloads the float view only once loadFloatAd has found the
     * container.
     */
    private void refreshFloatAd() {
        if (mHomeRecomend != null) {
            ADTool.getADTool().getManager().getNativeWrapper().loadFloatView(this, mHomeRecomend);
        }
    }

    private void loadAppStartAd() {
    }

    /**
     * Selects HOME first, then the tab named by the online parameter. Example: "video" selects
     * FOUR and "portrait" selects PORTRAIT; null or any other value selects HOME. If reading the
     * parameter throws, value keeps "home".
     */
    private void loadDefaultContent() {
        if (mBottomBar == null) {
            return;
        }
        //默认是首页显示
        mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
        //判断默认定义的模块
        String value = "home";
        try {
            value = UmengOnlineUtil.getConfigParam(this, "define_default_nav_index_all");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if ("home".equalsIgnoreCase(value)) {
            mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
        } else if ("video".equalsIgnoreCase(value)) {
            mBottomBar.performClickNav(NavBottomBar.NavType.FOUR);
        } else if ("portrait".equalsIgnoreCase(value)) {
            mBottomBar.performClickNav(NavBottomBar.NavType.PORTRAIT);
        } else {
            mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
        }
        // Checks for unread feedback once the first tab has been chosen.
        initFeedBackSync();
    }

    public NavBottomBar getBottomBar() {
        return mBottomBar;
    }

    /**
     * 注册实体类对应的页面
     */
    private void initBeanFactory() {
        //壁纸页面的实体
        WpBean.initPageFactory();
        //动态壁纸页面的实体
        LwBean.initPageFactory();
        //锁屏页面的实体
        SlBean.initPageFactory();
        //铃声页面的实体
        RtBean.initPageFactory();
    }

    /**
     * 执行的异步方法
     */
    private void executeTask() {
        //检查本地未安装的应用
        new CheckLocalUnInstallAppTask(getApplicationContext()).execute();

        //清除没用的文件
        new ClearFileTask().execute();

        //加载搜索记录
        SearchHistoryManager.initHistoryData(this);

        //开始获取壁纸分类页面的分类
        new WpCategoryUpdateTask(this).execute();
        new WpCategoryAlbumTask(this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checking the action for null first avoids a NullPointerException from equals.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.androidesk._action_refresh")) {
            try {
                LogUtil.i(this, "onNewIntent action = " + intent.getAction());
                finish();
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return;
        }
        TransferManager.transferAction(this, intent);
    }

    /**
     * 注册广播；下载相关和应用安装相关
     */
    private void registReceiver() {
        // Two receivers: one for a download action, and one for package installs and removals.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.ixdetro.picasso.view.HomeActivity");
        registerReceiver(mDownloadReceiver, downloadFilter);
        mAppChangeReceiver = new AppChangeReceiver();
        IntentFilter appChangeFilter = new IntentFilter();
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter must declare that scheme or
        // it will not match them.
        appChangeFilter.addDataScheme("package");
        registerReceiver(mAppChangeReceiver, appChangeFilter);
    }

    /**
     * Each receiver is set to null after unregistering, so a second call does nothing. Without the
     * null check, unregisterReceiver would throw IllegalArgumentException for a receiver that is
     * not registered.
     */
    private void unregistReceivers() {
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        if (mAppChangeReceiver != null) {
            unregisterReceiver(mAppChangeReceiver);
            mAppChangeReceiver = null;
        }
    }

    /**
     * Counts resumes, so the first one can be told apart from later returns to the screen.
     */
    private int onResumeCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Without a login, an UpdateUserTask in login mode is started; otherwise the current
        // user's data is refreshed.
        if (!UserUtil.isLogin()) {
            //登陆
            new UpdateUserTask(HomeActivity.this, UpdateUserTask.MODE_LOGIN, null).execute();
        } else {
            UserUtil.refreshMyselfData(this, null);
        }
        sendWidgetHeart();

        initNoSendHeartDay();
        //打开首页，如果没开启锁屏，显示开启锁屏功能引导
        SlUtil.openFisrtApplyLockGuide(this);
        LogUtil.i(HomeActivity.this, "onResume");
        //在界面重新创建或者显示的时候
        RepeatTimer.resetAppRepeatTimer();
        //统计进入应用（基本信息）
        AnalysisUtil.activateVisit(this);
        // The first resume comes right after creation, so this step runs only on later resumes.
        if (onResumeCount > 0) {
            //在第一次后才延迟显示广告
            loadAppStartAd();
        }
        onResumeCount++;
        // Reloads the float ad on every resume once its container exists.
        refreshFloatAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(HomeActivity.this, "onPause");
        mIsResume = false;
        AnalysisUtil.onBackPressed(this);
        MPlayerManager.stopRingtone((RtDetailPlayImageButton) findViewById(R.id.rtDetailPlayImageButton1));
        RepeatTimer.stopAllRepeatTimer();
    }

    /**
     * 重置参数
     */
    private void resetParams() {
        // Sets the warn-notice flag back to true so the notice can show again next session.
        PrefUtil.putBoolean(this, "show_warn_notice", true);
    }

    public boolean isDestory() {
        return mIsDestory;
    }

    /**
     * Tears down state shared beyond this activity. Data is saved first (KV and search history),
     * then requests, popups, receivers and listeners are released. The download service and
     * database are closed near the end.
     */
    protected void onDestroySomething() {
        // 关闭AD
        AdUtil.destoryAd();
        KVManager.save(HomeActivity.this);

        SearchHistoryManager.saveHistoryData(HomeActivity.this);

        RepeatTimer.STOP_ALLREPEATIMER = true;

        HttpClientSingleton.getInstance().cancelRequests(HomeActivity.this, true);

        resetParams();

        PopupWindowManager.closeWarnNoticePopwindow(noticePopWindow);

        unregistReceivers();

        clearListeners();

        DownloadCommonUtils.stopDownloadService(this);
        // The download list is static on DownloadReceiver, so it is cleared here or it would carry
        // over to the next instance.
        DownloadReceiver.downingList.clear();

        DbHelper.closeDb();

        RepeatTimer.onDestory();
        NavFragmentManager.destoryFragment();
    }


    @Override
    protected void onDestroy() {
        LogUtil.i(HomeActivity.this, "onDestroy");
        // The player is paused only if it is playing.
        if (MPlayerManager.getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();
        }
        RtItem.resetLastPlayRtItem();
        mIsDestory = true;
        hasInstance = false;
        sInstance = null;
        onDestroySomething();
        super.onDestroy();
    }

    public int getPrimaryIndex() {
        return mPrimaryIndex;
    }

    public void setPrimaryIndex(int primaryIndex) {
        mPrimaryIndex = primaryIndex;
    }

    /**
     * Reading also grows the list. Example: with an empty list, primaryIndex 2 pads it to [-1, -1,
     * -1] and returns -1. A negative index adds nothing and returns -1 through the bounds check.
     */
    public int getSecondaryIndex(int primaryIndex) {
        while (mSecondaryIndices.size() <= primaryIndex) {
            mSecondaryIndices.add(-1);
        }
        if (primaryIndex >= mSecondaryIndices.size() || primaryIndex < 0) {
            return -1;
        }
        return mSecondaryIndices.get(primaryIndex);
    }

    /**
     * Pads with -1 up to primaryIndex and then stores the value. Example: size 1, set(3, 5) gives
     * [old, -1, -1, 5]. A negative primaryIndex makes set throw IndexOutOfBoundsException.
     */
    public void setSecondaryIndex(int primaryIndex, int secondaryIndex) {
        while (mSecondaryIndices.size() <= primaryIndex) {
            mSecondaryIndices.add(-1);
        }
        mSecondaryIndices.set(primaryIndex, secondaryIndex);
    }

    public static MainLayout getMainLayout() {
        return mMainLayout;
    }

    public void setMainLayout(MainLayout layout) {
        mMainLayout = layout;
    }

    public NavViewPager getMainNavViewPager() {
        return mMainNavViewPager;
    }

    public void setMainNavViewPager(NavViewPager pagers) {
        mMainNavViewPager = pagers;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getBackHomePageListener() != null) {
                getBackHomePageListener().onBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {//判断是否按下的是菜单键
            if (menuKeyListeners != null) {
                for (int i = 0; i < menuKeyListeners.size(); i++) {
                    menuKeyListeners.get(i).onMenuKeyDown();
                }
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented by pages that react to the hardware menu key; they are registered through
     * addMenuKeyListener.
     */
    public interface onMenuKeyListener {
        void onMenuKeyDown();
    }

    /**
     * Clears the listener registries held in DownloadReceiver and SlLockerSwitchListener;
     * onDestroySomething calls this.
     */
    public void clearListeners() {
        DownloadReceiver.clearListeners();
        SlLockerSwitchListener.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(HomeActivity.this, "requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // SSO 授权回调
        if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null && data != null) {
            LogUtil.i(tag, "reget SSO");
            WeiBoUtil.getInstance().getWeiBoSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginUtil.getUserQQAuthListener(HomeActivity.this));
        } else if (requestCode == 10100 && resultCode == 10101) {
            Tencent.handleResultData(data, LoginUtil.getUserQQAuthListener(HomeActivity.this));
        } else if (requestCode == UserLoginActivity.REQUEST_CODE && resultCode == 1006) {
            // There may be no discover fragment yet, so the refresh is skipped when the getter
            // returns null.
            if(NavFragmentManager.getDiscoverFragment() == null) return;
            NavFragmentManager.getDiscoverFragment().refreshLoginInfo();

        } else if (requestCode == 10103 || requestCode == 10104) {
            //分享到QQ的分享的监听
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareToQQ.getQQShareListener(HomeActivity.this));
            // For share results both Tencent entry points are called with the same share listener.
            Tencent.handleResultData(data, ShareToQQ.getQQShareListener(HomeActivity.this));
        }
    }

    public void setBackHomePageListener(MainFragment.onBackHomePageListener listener) {
        mBackHomePageListener = listener;
    }

    public MainFragment.onBackHomePageListener getBackHomePageListener() {
        return mBackHomePageListener;
    }

    /**
     * Asks the feedback SDK for the unread count; a dialog appears only when the count is above
     * zero.
     */
    public void initFeedBackSync() {
        //获取反馈未读取数目
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int count) {
                LogUtil.i(this, "initFeedBackSync", "onSuccess size=" + count);
                //当未读条数>0弹出提示框
                if (count > 0) {
                    // The dialog is built through runOnUiThread, so it is shown on the main thread
                    // whichever thread delivers the callback.
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String appName = HomeActivity.this.getResources().getString(R.string.app_name);
                            String tip = HomeActivity.this.getResources().getString(R.string.toast_feedback_response_notice);
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(HomeActivity.this);
                            builder.setTitle(R.string.notice);
                            // The format gets the app name first and the count second, matching
                            // the order in the tip string.
                            builder.setMessage(String.format(tip, appName, count));
                            // Not cancelable, so the dialog closes only through its two buttons;
                            // OK also opens the feedback page.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    //进入反馈页面
                                    FeedbackUtil.feedback(HomeActivity.this);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });

                }
            }

            @Override
            public void onError(int i, String s) {
                // Errors are only logged; no dialog is shown.
                LogUtil.e(this, "initFeedBackSync", "onError i = " + i + ", s = " + s);
            }
        });
    }

    public void addMenuKeyListener(onMenuKeyListener onMenuKeyListener) {
        menuKeyListeners.add(onMenuKeyListener);
    }

    /**
     * 解决快速处理页面的错误
     *
     * @param activity
     */
    public static synchronized void closeKeyRefreshView(final FragmentActivity activity) {
        final MainFragment mainFragment = MainFragment.getInstance(activity);
        if (mainFragment != null) {
            final View view = (View) mainFragment.getCurrentPage();
            if (view == null || handleViewDelay == null) {
                return;
            }
            view.setVisibility(View.GONE);
            handleViewDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Resends the last heartbeat only when the network is available; otherwise it returns at once.
     */
    public void initNoSendHeartDay() {
        if (!NetUtil.isNetworkAvailable(this)) {
            return;
        }
        AnalysisUtil.resendLastHeartVisit(this);
    }

    /**
     * Sends a heartbeat for each widget whose enabled flag is stored as true; both flags default
     * to false.
     */
    public void sendWidgetHeart() {
        if (PrefUtil.getBoolean(this, "widget4x4_enable_key", false)) {
            AnalysisUtil.sendHeartVisit(this, AnalysisVisit.HeartType.Widget4x4, "widget4x4_key_heart_day");
        }
        if (PrefUtil.getBoolean(this, "widget4x1_enable_key", false)) {
            AnalysisUtil.sendHeartVisit(this, AnalysisVisit.HeartType.Widget4x1, "widget4x1_key_heart_day");
        }
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    /**
     * Returns the fragment currently shown by the bottom bar, or null before the first tab is
     * launched.
     */
    public NavBaseFragment getNavBaseFragment() {
        return mOldFragment;
    }

}
