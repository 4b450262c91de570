package com.ixdetro.picasso.view.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.ShareUtil;
import com.androidesk.R;

/**
 * A web page in its own screen, with a title bar (back, the page's title, share) and the app's
 * link commands and script bridge (WebClient). Back steps through the page's history first.
 */
public class WebActivity extends GeneralActivity implements View.OnClickListener, WebClient.BackListener {
    private static final String KEY_URL = "key_url";
    private static final String KEY_SHOW_SHARE = "key_show_share";
    private static final String KEY_EXIT_TO_HOME = "key_exit_to_home";

    private WebView mWebView;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private boolean mExitToHome;

    public static void launch(Context context, String url) {
        launch(context, url, true);
    }

    /** showShare: whether the title bar offers to share the page */
    public static void launch(Context context, String url, boolean showShare) {
        context.startActivity(createIntent(context, url, showShare));
    }

    /** The title bar without the share button */
    public static void launchShowTopHideShare(Context context, String url) {
        launch(context, url, false);
    }

    /**
     * For a page opened in place of the home screen (a splash ad): leaving it opens the home
     * screen.
     */
    public static void lanchExitToHome(Context context, String url) {
        Intent intent = createIntent(context, url, true);
        intent.putExtra(KEY_EXIT_TO_HOME, true);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, String url, boolean showShare) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_SHARE, showShare);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        mExitToHome = getIntent().getBooleanExtra(KEY_EXIT_TO_HOME, false);
        mTitleView = (TextView) findViewById(R.id.web_title);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.web_back).setOnClickListener(this);
        View share = findViewById(R.id.web_share);
        share.setOnClickListener(this);
        share.setVisibility(getIntent().getBooleanExtra(KEY_SHOW_SHARE, true) ? View.VISIBLE : View.GONE);

        // A followed link shows the progress bar until the page has loaded.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        };
        WebViewUtil.initWebView(mWebView, handler, false).setBackListener(this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleView.setText(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_back) {
            onBack();
        } else if (id == R.id.web_share) {
            String title = mWebView.getTitle();
            ShareUtil.initShareWeb(this, null, title, title, mWebView.getUrl());
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            onBack();
        }
    }

    /** Leaves the page, for the home screen when it was opened in its place. */
    @Override
    public void onBack() {
        if (mExitToHome) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    /** The web view keeps the history itself. */
    @Override
    public void addBackHistory(WebView view, String url) {
    }

    @Override
    public void onPageFinish() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
