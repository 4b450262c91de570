/*
 * Base for the bottom-navigation fragments: it decides what the hardware back key does and stops
 * ringtone playback when the fragment is hidden. onBackPressed first calls back(), which walks an
 * embedded web page's history. If that does nothing, it either returns the home pager to its first
 * page, asks to quit the app with a cleanup listener, or switches the bottom bar to the home tab.
 * Subclasses take part by overriding getAdapter and getViewPager; mPreviousURL is kept across back
 * presses to detect a back step that lands on the same URL.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;

public class NavBaseFragment extends BaseFragment implements IRefreshPage {
    private static final String tag = NavBaseFragment.class.getSimpleName();
    private String mPreviousURL = "";
    protected int mPrimaryIndex = -1;

    @Override
    public void refreshData() {

    }

    /**
     * Any ringtone started through MPlayerManager is stopped once this fragment stops being
     * visible, so it does not keep playing behind another tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
            MPlayerManager.stopRingtone(null);
    }

    public void visibleHint(boolean isVisibleToUser) {
        LogUtil.i(tag, "visibleHint isVisibleToUser = " + isVisibleToUser);
    }

    /**
     * Every branch returns true, so the back press is always consumed here. The home-pager, quit
     * and home-tab branches run only when back() found no web history to step through.
     */
    @Override
    public boolean onBackPressed() {
        if (back())
            return true;
        if ((!NavFragmentManager.getHomeFragment().isHidden() && NavFragmentManager.getHomeFragment().isAdded())
                || !(getActivity() instanceof HomeActivity)) {
            if (null != NavFragmentManager.getHomeFragment().getViewPager() && NavFragmentManager.getHomeFragment().getViewPager().getCurrentItem() != 0) {
                NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(0);
                return true;
            }
            AnalysisUtil.onBackPressed(getActivity());
            // The listener releases guide bitmaps and web views, stops the splash APK download and
            // every listed download, pauses the download service, then resets push data.
            QuitAppUtil.quitApp(getActivity(), false, new QuitAppUtil.QuitAppListener() {
                @Override
                public void quitApp(Context context) {
                    GuideFragmentAdapter.recycleBitmap();
                    WebViewUtil.removeAll();
                    DownloadCommonUtils.stopApk(context, ((IxdetroApplication) context.getApplicationContext()).splashDownApkId);
                    DownloadCommonUtils.stopAll(context, DownloadReceiver.downingList);
                    DownloadService.pauseAll();

                    //推送归零
                    PushDataObserver.destory();
                    // A failure here is only printed, so it cannot escape the quit callback.
                    try {
                        CheckLocalUnInstallAppTask.onDestory(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } else {
            ((HomeActivity) getActivity()).getBottomBar().performClickNav(NavBottomBar.NavType.HOME);
        }
        return true;
    }

    /**
     * Returns true only when the current page of a PrimaryPage is an InnerWebPage whose WebView
     * can go back. Each step stores the URL it leaves. If a later press finds the WebView still on
     * that stored URL, the page reloads its origin URL and clears history. Example: at B,
     * mPreviousURL "" differs, so B is stored and goBack runs. If the WebView comes back to B, the
     * next press matches B and reloads the origin.
     */
    protected boolean back() {
        if (getAdapter() != null && getViewPager() != null) {
            try {
                INavPage primary = getAdapter().getPage(getViewPager().getCurrentItem());
                if (primary != null && primary instanceof PrimaryPage) {
                    INavPage currentPage = ((PrimaryPage) primary).getCurrentPage();
                    if (currentPage != null && currentPage instanceof InnerWebPage) {
                        if (((InnerWebPage) currentPage).getWebView().canGoBack()) {
                            LogUtil.i(tag, "_mPreviousURL = " + mPreviousURL);
                            LogUtil.i(tag, "webviewgetURL = " + ((InnerWebPage) currentPage).getWebView().getUrl());
                            if (mPreviousURL.equalsIgnoreCase(((InnerWebPage) currentPage).getWebView().getUrl())) {
                                ((InnerWebPage) currentPage).getWebView().loadUrl(((InnerWebPage) currentPage).getOriginURL());
                                ((InnerWebPage) currentPage).getWebView().clearHistory();
                                return true;
                            } else {
                                mPreviousURL = ((InnerWebPage) currentPage).getWebView().getUrl();
                                ((InnerWebPage) currentPage).getWebView().goBack();
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Both return null here, so back() returns false unless a subclass supplies its adapter and
     * pager.
     */
    protected NavPagerAdapter getAdapter() {
        return null;
    }

    protected NavViewPager getViewPager() {
        return null;
    }
}
