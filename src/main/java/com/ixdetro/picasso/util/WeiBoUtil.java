package com.ixdetro.picasso.util;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * The app's Sina Weibo share API and sign-in handler, made once by initWeibo.
 */
public class WeiBoUtil {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private static WeiBoUtil sInstance;

    private IWeiboShareAPI mWeiboShareAPI;
    private SsoHandler mSsoHandler;
    private boolean mWeiboChecking;

    public static synchronized WeiBoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WeiBoUtil();
        }
        return sInstance;
    }

    /**
     * Makes the share API and a sign-in handler bound to the activity, whose onActivityResult
     * hands the sign-in answer on. With a listener the Weibo account is signed in at once, and
     * isWeiboChecking holds until the answer comes.
     */
    public void initWeibo(Activity activity, final WeiboAuthListener listener) {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
        mSsoHandler = new SsoHandler(activity);
        if (listener == null) {
            return;
        }
        mWeiboChecking = true;
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                mWeiboChecking = false;
                listener.onComplete(values);
            }

            @Override
            public void onCancel() {
                mWeiboChecking = false;
                listener.onCancel();
            }
        });
    }

    /** null before initWeibo */
    public IWeiboShareAPI getWeiboShareAPI() {
        return mWeiboShareAPI;
    }

    /** null before initWeibo */
    public SsoHandler getWeiBoSsoHandler() {
        return mSsoHandler;
    }

    /** True while a sign-in started by initWeibo waits for its answer */
    public boolean isWeiboChecking() {
        return mWeiboChecking;
    }
}
