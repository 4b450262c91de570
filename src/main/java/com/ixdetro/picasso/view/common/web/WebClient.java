/*
 * Bridges a WebView to native features: it intercepts navigation, runs commands encoded in URL
 * fragments, and exposes @JavascriptInterface methods for payment, ringtones, wallpaper detail,
 * shortcuts, cookies and share counters. shouldOverrideUrlLoading first offers each URL to WebUtil
 * and SchemeActivity, then splits "#t…" fragments into commands that end pages, retry after an
 * error, download or set wallpapers, or open other pages. onReceivedError saves the failing URL
 * and shows a local error page, which a later retry command reloads. JavaScript calls arrive off
 * the UI thread, so WebView work is posted to the main looper. Pay results come back as JavaScript
 * URLs loaded with a history clear that onPageFinished applies.
 */
package com.ixdetro.picasso.view.common.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.pay.PayResult;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.ShortCutUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WebUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.androidesk.R;
import com.androidesk.wxapi.WXManager;
import com.androidesk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebClient extends JSInvokeNativeMethodClient {
    private static final String tag = "WebClient";
    /**
     * Set when onReceivedError swaps in the local error page, and reset at the start of every
     * shouldOverrideUrlLoading call; read through isLastLoadError.
     */
    private boolean isLoadError = false;
    /**
     * Last failing URL that triggered the error page; the "#t1:8" retry command reloads it when
     * the network is up.
     */
    private String lastErrorUrl;
    /**
     * One-shot flag: set by loadURL(url, true) and by the Alipay result handler, then consumed in
     * onPageFinished, which clears the WebView history once and resets it.
     */
    private boolean mNeedClearHistory = false;
    /**
     * Time the current page started loading; onPageFinished uses it to measure how long the VIP
     * price page took.
     */
    private long start = 0;

    /**
     * The "what" code that tags Alipay result messages posted from the pay thread to the
     * main-looper handler in alipay.
     */
    private static final int SDK_PAY_FLAG = 111111;
    /**
     * Progress dialog shown while a ringtone downloads in setRing; it is created on first use and
     * dismissed when the download succeeds.
     */
    private CustomAlertDialog ringDowingDialog;
    private CustomAlertDialog.Builder ringDowingDialogBuilder;
    /**
     * Back/forward list size seen after the last navigation; a different size means the WebView
     * added an entry, and only then is BackListener.addBackHistory called.
     */
    private int mBackCount;
    private BackListener mBackListener;
    /**
     * Re-entry guard for setRing: true while a ringtone is being prepared, and reset on each exit
     * path so a second call made meanwhile is ignored.
     */
    private boolean isRingSet;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public WebClient(Context context, Handler handler, WebView webView) {
        // Fills the handler, context and WebView fields that the rest of the class reads; the
        // handler may be null, which sendClickMsg tolerates.
        super();
        this.handler = handler;
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * Tells the owner's handler, with message what = 0, that a link was followed; it is called for
     * every URL that gets past the interceptors.
     */
    private void sendClickMsg() {
        if (handler == null)
            return;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }


    /**
     * Callbacks to the hosting screen: a new history entry after navigation, each finished page,
     * and the "#t1:7" exit command.
     */
    public interface BackListener {
        void addBackHistory(WebView view, String url);

        void onPageFinish();

        void onBack();
    }

    public void setBackListener(BackListener listener) {
        mBackListener = listener;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Kept after super so the timestamp marks this page's start; it is compared only in
        // onPageFinished.
        start = System.currentTimeMillis();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The load time is reported only for this one fixed VIP price URL. For example, a start at
        // 1000 ms and a finish at 1850 ms reports 850.
        if (TextUtils.equals(url, "http://m.wallpaper-app.example/user/vip/price")) {
            long delta = System.currentTimeMillis() - start;
            VipAnaUtil.anaVipDuration(mContext, (int) delta);
        }
        if (mBackListener != null) {
            mBackListener.onPageFinish();
        }
        // The history is cleared only after a load finishes, so the page that asked for the clear
        // becomes the new root, and the flag is reset so later pages keep their history.
        if (mNeedClearHistory) {
            mWebView.clearHistory();
            mNeedClearHistory = false;
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.i(this, "loadURL = " + url);
        boolean handled = false;
        // A new navigation clears the error state; onReceivedError sets it again if this load
        // fails too.
        isLoadError = false;
        this.mWebView = view;
        // Both WebUtil interceptors may consume the URL, and returning true stops the WebView from
        // loading it.
        if (WebUtil.interceptWebResponse(mContext, url)) {
            return true;
        }
        if (WebUtil.maskUrl(mContext, url)) {
            return true;
        }
        // URLs that URLUtil rejects, such as custom schemes, go to SchemeActivity as ACTION_VIEW
        // intents. If starting the activity throws, the URL falls through to normal handling
        // below.
        if (!URLUtil.isValidUrl(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setClass(view.getContext(), SchemeActivity.class);
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // Every URL that reaches this point is logged for analytics and reported to the handler,
        // whether or not it carries commands.
        AnalysisUtil.eventHasEventURL("show_url", url, url);
        sendClickMsg();
        try {
            // URLs holding either excluded substring stay encoded; all others are UTF-8 decoded so
            // that command arguments such as names read as plain text.
            if (!url.contains("taobao") && !url.contains("tmall")) {
                url = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e) {
            // If decoding fails the raw URL is loaded as is, the history is recorded, and no
            // fragment commands are run.
            e.printStackTrace();
            view.loadUrl(url);
            if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            return true;
        }
        int poundIndex = url.indexOf("#");
        // A URL with no '#' carries no commands: after the history check, returning false lets the
        // WebView load it itself.
        if (poundIndex < 0) {
            if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                mBackListener.addBackHistory(view, url);
            }
            mBackCount = view.copyBackForwardList().getSize();
            return false;
        }

        // The part before the first '#' is the target that the download, wallpaper, browser and
        // page commands act on.
        String baseUrl = url.substring(0, poundIndex);
        List<String[]> cmds = getCmdsInUrl(url);
        String[] lastCmd = null;
        int lastT0 = -1;
        int lastT1 = -1;
        int cmdId = -1;
        try {
            // #t0、#t1 带参数，#t88 忽略，其余 #tN 中最后一个为要执行的命令
            for (String[] cmd : cmds) {
                if (cmd.length <= 0) {
                    continue;
                }
                if (cmd.length >= 2 && cmd[0].equals("#t0")) {
                    lastT0 = Integer.valueOf(cmd[1]);
                    continue;
                }
                if (cmd.length >= 2 && cmd[0].equals("#t1")) {
                    lastT1 = Integer.valueOf(cmd[1]);
                    continue;
                }
                if (cmd.length >= 2 && cmd[0].equals("#t88")) {
                    continue;
                }
                // The id is the text after the first 't' in the token, so "#t20" gives 20. A token
                // that is not numeric throws, the outer catch drops every remaining command, and
                // the URL is then loaded as a plain page.
                cmdId = Integer.valueOf(cmd[0].substring(cmd[0].indexOf("t") + 1));
                lastCmd = cmd;
            }
            // "#t1:0" opens the full URL in a new WebActivity instead of this WebView.
            if (lastT1 == 0) {
                WebActivity.launch(mContext, url, true);
                return true;
            }
            try {
                if (lastT1 == 7) {//退出页面
                    if (mBackListener != null) {
                        mBackListener.onBack();
                    }
                    handled = true;
                }

                // "#t1:8" is the retry on the error page: with no connection it opens system
                // settings, otherwise it reloads lastErrorUrl.
                if (lastT1 == 8) {
                    if (!NetUtil.hasConnection(mContext)) {
                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(settingsIntent);
                        return true;
                    } else {
                        LogUtil.i(this, "shouldOverrideUrlLoading", "lastErrorUrl=" + lastErrorUrl);
                        view.loadUrl(lastErrorUrl);
                        if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
                            mBackListener.addBackHistory(view, url);
                        }
                        mBackCount = view.copyBackForwardList().getSize();
                        return true;
                    }
                }
                // "#t0:1" only marks the URL as handled, so nothing is loaded.
                switch (lastT0) {
                    case 1:
                        handled = true;
                        break;
                }
                switch (cmdId) {
                    case 2:
                        // Both 2 and 22 read name, package, version code and version name from the
                        // command's arguments.
                        parseThirdLiveApk(baseUrl, lastCmd);
                        handled = true;
                        break;
                    case 3: // 下载素材
                        download(baseUrl);
                        handled = true;
                        break;
                    case 4: //设置静态壁纸
                        setWallpaper(baseUrl);
                        handled = true;
                        break;
                    case 5: //设置静态壁纸
                        setWallpaper(baseUrl);
                        handled = true;
                        break;
                    case 20: // 下载第三方桌面应用
                        // Needs at least two arguments after the token; a shorter command throws
                        // here and the inner catch swallows the URL.
                        downloadApks(baseUrl, lastCmd[1], lastCmd[2]);
                        handled = true;
                        break;
                    case 22://设置第三方动态壁纸
                        parseThirdLiveApk(baseUrl, lastCmd);
                        handled = true;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            // These two run outside the inner try, so their failures reach the outer catch and the
            // URL is then loaded normally.
            if (cmdId == 18) {
                openSysBrowser(baseUrl);
                handled = true;
            } else if (cmdId == 21) { //打开指定的H5页面,立即打开
                WebActivity.launch(mContext, baseUrl);
                handled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handled) {
            return handled;
        }
        // An unhandled URL is loaded explicitly, rather than by returning false, so the decoded
        // form is used and the back-list size can be checked right after.
        view.loadUrl(url);
        if (mBackCount != view.copyBackForwardList().getSize() && mBackListener != null) {
            mBackListener.addBackHistory(view, url);
        }
        mBackCount = view.copyBackForwardList().getSize();
        return true;
    }


    /**
     * Maps command arguments 1–4 onto setLivapaper. For ["#t22","Name","pkg","12","1.5"] this
     * gives name "Name", package "pkg", versionCode 12 and versionName 1.5f. Missing arguments 1
     * or 2 throw to the caller.
     */
    private void parseThirdLiveApk(String baseUrl, String[] cmds) {
        String name = cmds[1];
        String targetPack = cmds[2];
        int versionCode = 0;
        try {
            // A missing or non-numeric version is logged and stays 0, so the call still goes
            // ahead.
            versionCode = Integer.valueOf(cmds[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float versionName = 0;
        try {
            versionName = Float.valueOf(cmds[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLivapaper(baseUrl, name, targetPack, versionCode, versionName, -1, null, 0);
    }


    /**
     * Downloads the wallpaper at url into its local path in an async task with a cancellable
     * loading dialog, and records a good result in the system album. It always returns true,
     * because the outcome is only known later.
     */
    protected boolean downloadHasListener(final String url, WpDownloadFileTask.DownloadListener listener) {
        int equalsIndex = url.indexOf("=");
        // The id is everything after the first '='; "…?id=abc" gives "abc", and with no '=' the
        // whole URL becomes the id.
        final String wpid = url.substring(equalsIndex + 1, url.length());
        final String path = WpWallpaperUtil.getWpPath(mContext, wpid);
        WpDownloadFileTask task = new WpDownloadFileTask(mContext, url, path) {
            private CustomAlertDialog loadDialog;

            @Override
            protected void onPreExecute() {
                // The loading dialog is built before super.onPreExecute so it is showing before
                // any task setup runs; touching outside does not close it, while back or the
                // cancel button does.
                CustomAlertDialog.Builder cancelBuilder = new CustomAlertDialog.Builder(mContext);
                cancelBuilder.setIsLoadingDialog(true);
                cancelBuilder.setMessage(mContext.getResources().getString(R.string.download_tip));
                cancelBuilder.setCancelable(true);
                cancelBuilder.setCancelWithTouchOutside(false);
                final WpDownloadFileTask thisTask = this;
                cancelBuilder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the task as well as closing the dialog, so a dismissed download
                        // does not go on to write the album entry.
                        thisTask.cancel(true);
                        dialog.dismiss();
                    }
                });

                loadDialog = cancelBuilder.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                if (loadDialog != null) {
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                }
                // A non-null path means success; the album insert must succeed before the success
                // toast, and otherwise an error toast is shown instead.
                if (filePath != null) {
                    try {
                        SystemAlbumDb.insertAlbumDb(mContext, wpid, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
                        return;
                    }
                    Toast.makeText(mContext, R.string.wp_down_succ, Toast.LENGTH_SHORT).show();
                } else {
                    // Failures are explained in order of checks: no network, then an unmounted SD
                    // card, then a generic failure.
                    if (!NetUtil.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                    } else if (!DeviceUtil.isSDCardMounted()) {
                        Toast.makeText(mContext, R.string.sdcard_no_mount,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void finish(String result) {
                super.finish(result);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        };

        task.setDownloadListener(listener);
        // The listener is attached before execute so it sees every callback.
        task.execute();
        return true;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always resends the form data instead of asking the user.
        resend.sendToTarget();
    }


    /**
     * Hands the URL to any app that handles ACTION_VIEW. Failures such as no matching app are only
     * logged, and the method returns true either way.
     */
    public boolean openSysBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.i(tag, "onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
        // Errors without a URL are ignored.
        if (TextUtils.isEmpty(failingUrl)) {
            return;
        }
        // Only failures on domains that WebViewUtil recognises show the local error page and store
        // the URL for the "#t1:8" retry; other failures keep the WebView's default error handling.
        if (WebViewUtil.isMadeskDomain(failingUrl)) {
            lastErrorUrl = failingUrl;
            view.loadUrl("file:///android_asset/error.html");
            isLoadError = true;
        }
    }

    public boolean isLastLoadError() {
        return isLoadError;
    }

    public String getLastErrorUrl() {
        return lastErrorUrl;
    }

    private List<String[]> getCmdsInUrl(String url) {
        // Collects every match of the command pattern in the whole URL, in order, so later tokens
        // override earlier ones in shouldOverrideUrlLoading.
        Matcher m = Const.Web.CMD_PATTERN.matcher(url);
        List<String[]> cmds = new ArrayList<String[]>();
        while (m.find()) {
            // Each match splits on ':' or ','; for example, "#t20:name,pkg" gives
            // ["#t20","name","pkg"].
            cmds.add(m.group().split(":|,"));
        }
        return cmds;
    }

    /**
     * 在主线程中加载 url
     */
    @JavascriptInterface
    public boolean loadURL(final String url) {
        // Plain load with the history kept.
        loadURL(url, false);
        return true;
    }

    /**
     * 在主线程中加载 url，needClearHistory 为 true 时在页面加载完成后清除历史记录
     */
    @JavascriptInterface
    public boolean loadURL(final String url, final boolean needClearHistory) {
        // JavaScript bridge calls run off the UI thread, and WebView must be used from the main
        // thread, so all work is posted to the main looper and the method returns right away.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Applied only when the URL is non-empty, so an empty success or failure code
                // leaves the earlier flag in place.
                mNeedClearHistory = needClearHistory;
                Uri uri = Uri.parse(url);

                // URLs reaching the pay-success page, and the four fixed price_id values, are
                // reported to VipAnaUtil before loading; other URLs are loaded without any report.
                if (url.contains("user/vip/paysuccess?order_id=")) {
                    VipAnaUtil.buyDanDanCoinSuccess(mContext);
                }

                String price_id = uri.getQueryParameter("price_id");
                if (TextUtils.equals(price_id, "581b0f55254959142a3b30d2")) {
                    VipAnaUtil.buy7day(mContext);
                } else if (TextUtils.equals(price_id, "581b0f55254959142a3b30d3")) {
                    VipAnaUtil.buy1month(mContext);
                } else if (TextUtils.equals(price_id, "581b0f55254959142a3b30d4")) {
                    VipAnaUtil.buy6month(mContext);
                } else if (TextUtils.equals(price_id, "581b0f55254959142a3b30d5")) {
                    VipAnaUtil.buy1year(mContext);
                }
                mWebView.loadUrl(url);
            }
        });
        return true;
    }

    @JavascriptInterface
    public boolean reload() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper for the same thread rule as loadURL.
                mWebView.reload();
            }
        });
        return true;
    }


    @JavascriptInterface
    public boolean wxpay(String payParams, final String successJSCode, final String failedJSCode, final String cancelJSCode) {
        IWXAPI wxAPI = WXManager.getWXAPI();
        if (wxAPI == null) {
            ToastUtil.showGeneralToast(mContext, R.string.op_failed);
            // Starts initialising the API so a later attempt can find it; this attempt still
            // fails.
            WXManager.initWXAPI(mContext);
            loadURL(failedJSCode, true);
            return true;
        }
        boolean isPaySupported = wxAPI.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            ToastUtil.showGeneralToast(mContext, "微信版本过低,不支持支付功能");
            loadURL(failedJSCode, true);
            return true;
        }
        LogUtil.i(tag, "wxpay pay params = " + payParams);
        LogUtil.i(tag, "wxpay pay params success = " + successJSCode + " failed = " + failedJSCode + " pending = " + cancelJSCode);
        try {
            // The spinner stays up until WXPayEntryActivity reports a result through the listener
            // set below, or the user cancels it.
            final ProgressDialog dialog = ProgressDialog.show(mContext, "", "正在加载");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            // optString gives an empty string for missing keys, so absent fields go into PayReq as
            // empty values; invalid JSON throws to the catch, and no request is then sent.
            JSONObject jsonObj = new JSONObject(payParams);
            final String packageValue = jsonObj.optString("package");
            final String timestamp = jsonObj.optString("timestamp");
            final String sign = jsonObj.optString("sign");
            final String partnerid = jsonObj.optString("partnerid");
            final String appid = jsonObj.optString("appid");
            final String prepayid = jsonObj.optString("prepayid");
            final String noncestr = jsonObj.optString("noncestr");
            LogUtil.i(tag, "packageValue = " + packageValue);
            LogUtil.i(tag, "timestamp = " + timestamp);
            LogUtil.i(tag, "sign = " + sign);
            LogUtil.i(tag, "partnerid = " + partnerid);
            LogUtil.i(tag, "appid = " + appid);
            LogUtil.i(tag, "prepayid = " + prepayid);
            LogUtil.i(tag, "noncestr = " + noncestr);
            Handler handler = new Handler(Looper.getMainLooper());
            // The request is sent from the main thread, and the API is checked again because it
            // may have been cleared since the first check.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IWXAPI wxAPI = WXManager.getWXAPI();
                    if (wxAPI == null) {
                        ToastUtil.showGeneralToast(mContext, R.string.op_failed);
                        WXManager.initWXAPI(mContext);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = packageValue;
                    req.sign = sign;
                    wxAPI.sendReq(req);
                    VipAnaUtil.buyWechatLogin(mContext);

                }
            });
            // A single static listener is replaced on each call, so only the most recent payment's
            // callbacks run. Success, fail and cancel each load their matching JavaScript code
            // with a history clear.
            WXPayEntryActivity.payListener = new WXPayEntryActivity.PayListener() {
                @Override
                public void success(PayResp payResp) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            VipAnaUtil.buyWechatSuccess(mContext);
                            loadURL(successJSCode, true);
                        }
                    });
                }

                @Override
                public void fail(PayResp payResp) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            VipAnaUtil.buyWechatFail(mContext);
                            loadURL(failedJSCode, true);
                        }
                    });
                }

                @Override
                public void cancel(PayResp payResp) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            VipAnaUtil.buyWechatFail(mContext);
                            loadURL(cancelJSCode, true);
                        }
                    });
                }

                @Override
                public void other(PayResp payResp) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @JavascriptInterface
    public boolean alipay(String payParams) {
        if (!(mContext instanceof Activity)) {
            return false;
        }
        return alipay(payParams, null, null, null);
    }

    @JavascriptInterface
    public boolean alipay(String payParams, final String successJSCode, final String failedJSCode, final String pendingJSCode) {
        // Shows the success toast by default.
        return alipay(payParams, successJSCode, failedJSCode, pendingJSCode, true);
    }

    @JavascriptInterface
    public boolean alipay(final String payParams, final String successJSCode, final String failedJSCode, final String pendingJSCode, final boolean isShowSuccessToast) {
        VipAnaUtil.buyAliPay(mContext);
        if (!(mContext instanceof Activity)) {
            ToastUtil.showGeneralToast(mContext, "支付失败");
            loadURL(failedJSCode, true);
            return false;
        }

        // Created on the main looper so the toasts and WebView loads in handleMessage run on the
        // UI thread, whatever thread the bridge call came from.
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((String) msg.obj);
                        LogUtil.i(tag, "pay result info = " + payResult.getResult());
                        String resultInfo = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultInfo, "9000")) {
                            if (isShowSuccessToast) {
                                ToastUtil.showGeneralToast(mContext, "支付成功");
                            }
                            VipAnaUtil.buyAliPaySuccess(mContext);
                            if (!TextUtils.isEmpty(successJSCode)) {
                                if (mWebView != null) {
                                    // The callback page is loaded directly, without loadURL, so
                                    // the price analytics are skipped; the flag still makes
                                    // onPageFinished clear the history.
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(successJSCode);
                                }
                            }
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            ToastUtil.showGeneralToast(mContext, "支付结果确认中");
                            if (!TextUtils.isEmpty(pendingJSCode)) {
                                if (mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(pendingJSCode);
                                }
                            }
                        } else {
                            // All other statuses count as failures; "6001" only changes the toast
                            // to the cancel text.
                            VipAnaUtil.buyAliPayFail(mContext);
                            if (TextUtils.equals(resultInfo, "6001")) {
                                ToastUtil.showGeneralToast(mContext, "支付取消");
                            } else {
                                ToastUtil.showGeneralToast(mContext, "支付失败");
                            }
                            if (!TextUtils.isEmpty(failedJSCode)) {
                                if (mWebView != null) {
                                    mNeedClearHistory = true;
                                    mWebView.loadUrl(failedJSCode);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };
        LogUtil.i(tag, "alipay pay params = " + payParams);
        LogUtil.i(tag, "alipay pay success = " + successJSCode);
        LogUtil.i(tag, "alipay pay fail = " + failedJSCode);
        LogUtil.i(tag, "alipay pay pending = " + pendingJSCode);
        // pay() runs on its own thread and sends the result back as a message, so the UI thread
        // never waits for it.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask((Activity) mContext);
                String result = payTask.pay(payParams);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The login event is reported as soon as the thread starts, before any result.
        VipAnaUtil.buyAliPayLogin(mContext);
        return true;
    }


    @JavascriptInterface
    public boolean supportAlipay() {
        return true;
    }

    @JavascriptInterface
    public boolean supportWXPay() {
        return true;
    }

    @JavascriptInterface
    public boolean supportBE() {
        return true;
    }


    @JavascriptInterface
    public boolean openIvja() {
        return false;
    }

    @JavascriptInterface
    public boolean clickBEBean(String transId) {
        return true;
    }

    @JavascriptInterface
    public String getBEBean() {
        return "";
    }

    @JavascriptInterface
    public boolean showBEBean(String transInfo) {
        return true;
    }

    @JavascriptInterface
    public void setRing(String id, String fid, String name) {
        if (isRingSet) {
            return;
        }
        isRingSet = true;
        final RtBean rtBean = new RtBean();
        rtBean.id = id;
        rtBean.fid = fid;
        rtBean.name = name;
        LogUtil.i(tag, "setRing params --->  id = " + id + ", url = " + fid + ",name = " + name + ",duration = " + rtBean.duration + ", size = " + rtBean.size);
        // The file is cached by id, so a second request for the same id skips the download.
        String ringFileName = rtBean.id + ".ring";
        File tempfile = new File(FileUtil.makeDir(Const.Dir.TEMP_RT), ringFileName);
        // Rejects ids that change the file name. For example, id "a/b" gives "a/b.ring", but
        // File.getName() returns "b.ring", so the call aborts and clears the guard.
        if (!TextUtils.equals(tempfile.getName(), ringFileName)) {
            isRingSet = false;
            return;
        }
        if (!tempfile.exists()) {
            // The first download builds and shows a progress dialog and keeps it in
            // ringDowingDialog for onSuccess to dismiss.
            if (ringDowingDialog == null || ringDowingDialogBuilder == null) {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
                View view = View.inflate(mContext, R.layout.ixdetro_progress_dialog, null);
                TextView message = (TextView) view.findViewById(com.quarivik.dict.R.id.message);
                message.setText("正在下载...");
                builder.setView(view);
                ringDowingDialog = builder.show();
            } else if (ringDowingDialogBuilder != null) {
                ringDowingDialogBuilder.show();
            }
            // Downloads fid straight into the cached file; these callbacks fire later, after
            // setRing has returned.
            HttpClientSingleton.getInstance().get(mContext, rtBean.fid, new FileAsyncHttpResponseHandler(tempfile) {
                @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ringDowingDialog != null && ringDowingDialog.isShowing()) {
                                ringDowingDialog.dismiss();
                            }
                        }
                    });
                    // The duration is read from the file's metadata; if that fails it keeps its
                    // default and the set dialog still opens.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(file.getAbsolutePath());
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (!TextUtils.isEmpty(duration)) {
                            rtBean.duration = Long.parseLong(duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The guard is cleared before the dialog launches, so a new request can start
                    // once this one reaches the set screen.
                    isRingSet = false;
                    RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // Clears the guard and deletes any partial file, so the exists() check does
                    // not treat a broken download as cached next time.
                    isRingSet = false;
                    Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        } else {
            // A cached file skips the download and opens the set dialog at once.
            isRingSet = false;
            RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
        }
    }

    @JavascriptInterface
    public boolean wpLaunchDetail(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        int index;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resObj = jsonObject.optJSONObject("res");
            // optInt yields 0 when "index" is absent, so the detail view opens on the first item.
            index = resObj.optInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        ArrayList list = WpBean.getMetaInfo().getItemListFromJson(json, "res", WpBean.getMetaInfo().module);
        if (list != null && !list.isEmpty()) {
            DetailActivity.launch(mContext, null, null, AsyncHttpClient.HTTP_TYPE.GET, list, index, true);
        }
        return true;
    }

    @JavascriptInterface
    public void createShortcut(String title, String logoUrl, final String openUrl) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(logoUrl) || TextUtils.isEmpty(openUrl)) {
            return;
        }
        try {
            // A single shared file name means each shortcut request overwrites the previous logo.
            File file = new File(Const.Dir.TEMP + File.separator + "short_cut.jpg");
            HttpClientSingleton.getInstance().get(mContext, logoUrl, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final File file) {
                    // Decoding runs on the download callback thread; only the shortcut creation is
                    // posted to the UI thread, which needs mContext to be an Activity.
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShortCutUtil.addShortcut(mContext, openUrl, title, bitmap);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean refreshUserInfo() {
        // Only logged-in users trigger a refresh; it returns true either way.
        if (UserUtil.isLogin()) {
            UserUtil.refreshMyselfData(mContext, null, true);// 刷新用户信息
        }
        return true;
    }

    @JavascriptInterface
    public boolean cleanCookie() {
        // createInstance must run before CookieSyncManager.getInstance, which fails otherwise;
        // sync then flushes the removal to storage.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        return true;
    }

    @JavascriptInterface
    public String shareCount() {
        return KVManager.shareCount();
    }

    @JavascriptInterface
    public String decreaseShareCount() {
        return KVManager.decreaseShareCount();
    }
}
