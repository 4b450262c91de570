/*
 * Shows one web page as a pager tab. A FrameLayout holds a single WebView, and the nested Factory
 * builds the page and its tab, naming the tab by a fixed string, such as an ad's name, or else by
 * a string resource. The URL is not loaded on construction. onScrollIDLE or onSwitchIn loads it
 * the first time either runs, guarded by mLoaded, so a page the pager keeps offscreen stays
 * unloaded until it is shown. WebViewUtil.initWebView sets up the web view with no handler.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.androidesk.R;

/**
 * A web page as one tab of a tabbed pager (e.g. a content type's category or recommend tab). The
 * page loads when its tab is first shown and runs the app's link commands and script bridge.
 */
public class InnerWebPage extends FrameLayout implements INavPage {

    /**
     * The URL the page was made with. Later navigation inside the web view does not change it.
     */
    private final String mOriginURL;
    private final WebView mWebView;
    /**
     * Set before the first load. Later idle or switch-in calls then do nothing, so coming back to
     * the tab keeps the page where it was instead of reloading the origin.
     */
    private boolean mLoaded = false;

    private static class Factory extends PageWithTabFactory {
        private final String mUrl;
        private final int mNameResId;
        /**
         * When non-null, it names the tab instead of mNameResId. The ad factories set it and pass
         * 0 as the resource.
         */
        private final String mName;
        private final int mTabBgResId;
        private final int mTabColorResId;

        /**
         * Holds everything both pages and tabs need, so createPage and createTab can be called any
         * number of times.
         */
        Factory(String url, int nameResId, String name, int tabBgResId, int tabColorResId) {
            mUrl = url;
            mNameResId = nameResId;
            mName = name;
            mTabBgResId = tabBgResId;
            mTabColorResId = tabColorResId;
        }

        @Override
        public View createPage(Context context) {
            return new InnerWebPage(context, mUrl);
        }

        @Override
        public View createTab(Context context) {
            View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            tab.findViewById(R.id.tab_selected_v).setBackgroundResource(mTabBgResId);
            TextView name = (TextView) tab.findViewById(R.id.tab_name);
            // The ad name wins over the resource, as getFactory for an ad leaves the resource at
            // 0.
            if (mName != null) {
                name.setText(mName);
            } else {
                name.setText(mNameResId);
            }
            // A colour state list, so the tab text can change colour with the tab's state.
            name.setTextColor(context.getResources().getColorStateList(mTabColorResId));
            return tab;
        }
    }

    /** A tab named by nameResId in the content type's tab colours */
    public static PageWithTabFactory getFactory(ItemMetaInfo<?> metaInfo, String url, int nameResId) {
        // No fixed name, so the tab is named by nameResId. Both colours come from the content
        // type.
        return new Factory(url, nameResId, null, metaInfo.tabBgResId, metaInfo.tabColorResId);
    }

    /** An advertised page, its tab named after the ad */
    public static PageWithTabFactory getFactory(ItemMetaInfo<?> metaInfo, AdAppDetailBean bean) {
        // Uses the content type's tab colours, so it differs from the four-argument form only in
        // where the colours come from.
        return getFactory(metaInfo, bean, metaInfo.tabBgResId, metaInfo.tabColorResId);
    }

    public static PageWithTabFactory getFactory(ItemMetaInfo<?> metaInfo, AdAppDetailBean bean, int tabBgResId, int tabColorResId) {
        // The page URL and the tab name come from the ad bean. The resource is 0 because the tab
        // uses the bean's name.
        return new Factory(bean.getUrl(), 0, bean.getName(), tabBgResId, tabColorResId);
    }

    public InnerWebPage(Context context, String url) {
        super(context);
        mOriginURL = url;
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The same setup as WebActivity, done through WebViewUtil, but with no handler passed.
        WebViewUtil.initWebView(mWebView, null, true);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** The page the tab opened with */
    public String getOriginURL() {
        return mOriginURL;
    }

    @Override
    public void onScrollIDLE() {
        // Runs only once per page. Both idle and switch-in lead here.
        if (!mLoaded) {
            mLoaded = true;
            mWebView.loadUrl(mOriginURL);
        }
    }

    @Override
    public void onScrollTop() {
        // For a double tap on the tab strip: scrolls the web content to its top.
        mWebView.scrollTo(0, 0);
    }

    @Override
    public void onSwitchIn(int from) {
        // Switching in loads the page just as an idle does, so whichever comes first starts the
        // load.
        onScrollIDLE();
    }

    @Override
    public void onSwitchOut(int to) {
    }

    @Override
    public String[] getURLs() {
        // The class name and the origin URL, not the page the web view now shows.
        return new String[]{InnerWebPage.class.getSimpleName(), mOriginURL};
    }
}
