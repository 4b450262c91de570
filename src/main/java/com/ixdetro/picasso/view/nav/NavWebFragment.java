package com.ixdetro.picasso.view.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetro.picasso.view.common.web.InnerWebPage;

/**
 * A bottom tab showing the web page of its "key_url" argument under the tab's own views
 * (getLayoutId): the discover page under its search row, the square under its upload button.
 * Back steps through the page's history first.
 */
public abstract class NavWebFragment extends NavBaseFragment {

    protected InnerWebPage mWebPage;

    /**
     * The layout of the views above the web page.
     */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(inflater.inflate(getLayoutId(), root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebPage = new InnerWebPage(getActivity(), getArguments().getString("key_url"));
        root.addView(mWebPage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        initView(root);
        return root;
    }

    /**
     * Loads the page; subclasses find their own views in v first.
     */
    protected void initView(View v) {
        mWebPage.onScrollIDLE();
    }

    /**
     * The tab was tapped again: back to the page it opened with.
     */
    @Override
    public void refreshData() {
        if (mWebPage != null) {
            mWebPage.getWebView().loadUrl(mWebPage.getOriginURL());
        }
    }

    /**
     * The page reloads with the new sign-in.
     */
    @Override
    public void refreshLoginInfo() {
        if (mWebPage != null) {
            mWebPage.getWebView().reload();
        }
    }

    @Override
    protected boolean back() {
        if (mWebPage != null && mWebPage.getWebView().canGoBack()) {
            mWebPage.getWebView().goBack();
            return true;
        }
        return false;
    }
}
