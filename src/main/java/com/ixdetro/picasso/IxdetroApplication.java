/*
 * Application entry point that sets up push, feedback, logging, downloads, LitePal, MMKV and the
 * ad SDK when the process starts. It also holds process-wide state. That state is a static context
 * set in onCreate, a lazily built DialogConfig, a session string, and a list of package names
 * stored as JSON in SlPrefs. Other classes reach the state through the static getters or by
 * casting the application context.
 */
package com.ixdetro.picasso;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.model.manager.PushManager;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.Logger;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mmkv.MMKV;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IxdetroApplication extends Application {
    private static final String tag = "IxdetroApplication";

    public static boolean isPlayingRewardVideo = false;

    /**
     * Throws ClassCastException if the manifest's application class is not this one.
     */
    public static IxdetroApplication getInstance(Context context) {
        return (IxdetroApplication) context.getApplicationContext();
    }

    private static DialogConfig dialogConfig;
    /**
     * Not synchronized. The first caller builds the config, and the shown code never clears it, so
     * the remote values read at that moment stay in use for the rest of the process.
     */
    public static DialogConfig getDialogConfig(Context context) {
        if (dialogConfig == null)
            dialogConfig = new DialogConfig(context);
        return dialogConfig;
    }

    /**
     * Null until onCreate runs.
     */
    private static Context mContext;
    public static Context getContext() {
        return mContext;
    }

    public List<AppBean> mAllAppItems = new ArrayList<AppBean>();
    private PushAgent mPushAgent;
    public String mSession = "";
    public boolean isSyncFavWp = false;
    public String splashDownApkId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(Const.PARAMS.DEBUG);
        mContext = this;
        // Must run before any MMKV access, such as DialogConfig.getNextLink.
        MMKV.initialize(this);

        //push
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                LogUtil.i(tag, "dealWithCustomMessage msg = " + msg);
                // Messages with no custom payload produce no notification.
                if (msg == null || TextUtils.isEmpty(msg.custom)) {
                    return;
                }
                PushManager.showNotification(context, msg.custom);
            }

        };
        mPushAgent.setMessageHandler(messageHandler);
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

        Logger.LOG_ENABLE = Const.PARAMS.DEBUG;

        //init filedownloader
        FileDownloader.init(getApplicationContext());
        LitePal.initialize(this);
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Pixels divided by density gives dp. For example, 1080 px at density 3.0 gives 360, which
        // is used as both banner and native ad width.
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        ADTool.initialize(new ADTool.Builder()
                .setDebugMode(true)
                .setTtadBannerWidth((int) (widthPixels/density))
                .setTtadNativeWidth((int)(widthPixels/density))
                .setTtadUpNativeWidth(120)
                .setTtadUpNativeHeight(180)
                .build());
        // Runs after ADTool.initialize, because getADTool reads the instance that call builds.
        ADTool.getADTool().getManager().getSplashWrapper().initApplicationSplash(this);
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        this.mSession = session;
    }

    /**
     * Stored as a JSON array such as ["a","b"].
     */
    public void saveAppPkgs(List<String> pkgs) {
        Gson gson = new Gson();

        String result = gson.toJson(pkgs);
        SlPrefs.setNotificationPkgList(getApplicationContext(), result);
    }

    public List<String> getMyAppPkgs() {
        String json = SlPrefs.getNotificationPkgList(getApplicationContext());

        Gson gson = new Gson();

// To convert Json string to a list Java Object
        return gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files here, before onCreate, so classes in them can load during
        // startup.
        MultiDex.install(this);
    }
}
