package com.ixdetro.picasso.view.common.web;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixdetro.picasso.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the app's web views and keeps the long-lived ones (the web tabs) until the app quits.
 */
public class WebViewUtil {
    /** The name the pages' scripts call the app by */
    public static final String JS_INTERFACE_NAME = "androidesk";

    private static final List<WebView> sWebViews = new ArrayList<WebView>();

    /**
     * Gives the web view scripts, storage and the app's User-Agent, and a WebClient that runs the
     * pages' link commands and answers their scripts. keep: held until removeAll.
     */
    public static WebClient initWebView(WebView webView, Handler handler, boolean keep) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " " + Const.UserAgent.userAgent(webView.getContext()));
        WebClient client = new WebClient(webView.getContext(), handler, webView);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(client, JS_INTERFACE_NAME);
        if (keep) {
            sWebViews.add(webView);
        }
        return client;
    }

    /**
     * True for a page of the app's own content server, whose load failures show the app's error
     * page.
     */
    public static boolean isMadeskDomain(String url) {
        String host = Uri.parse(url).getHost();
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(Uri.parse(Const.URL.HOST).getHost());
    }

    /** Destroys the kept web views; called when the app quits. */
    public static void removeAll() {
        for (WebView webView : sWebViews) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        sWebViews.clear();
    }
}
