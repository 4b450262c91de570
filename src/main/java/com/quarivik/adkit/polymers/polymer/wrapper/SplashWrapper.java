package com.quarivik.adkit.polymers.polymer.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quarivik.adkit.basics.data.ADMetaData;
import com.quarivik.adkit.basics.models.OnSplashImpl;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.utils.permissions.PermissionChecker;
import com.quarivik.utils.permissions.PermissionItem;
import com.quarivik.utils.permissions.PermissionSimpleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash ads. loadSplash draws the splash position's ad into the ad container and counts it down
 * (onAdTimeTick each second, onAdShouldLaunch at the end); a tap on the skip container ends it at
 * once. A closed position calls onAdDisable straight away.
 */
public class SplashWrapper extends BaseConfig {

    private static final long SPLASH_TIME = 5000;
    private static final long TICK = 1000;

    private boolean mNeedPermissions;

    /**
     * Whether the next loadSplash first asks for the permissions the ad SDKs use (phone state,
     * storage); the ad loads whatever the answer.
     */
    public SplashWrapper needPermissions(boolean needPermissions) {
        mNeedPermissions = needPermissions;
        return this;
    }

    public void loadSplash(final Activity activity, final ViewGroup adContainer, final ViewGroup skipContainer,
                           final OnSplashImpl listener) {
        final ADMetaData adMetaData = ADTool.getADTool().getManager().getNativeWrapper().getAdData(activity, SPLASH);
        if (adMetaData == null) {
            listener.onAdDisable();
            return;
        }
        if (!mNeedPermissions) {
            showSplash(activity, adMetaData, adContainer, skipContainer, listener);
            return;
        }
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备识别"));
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        PermissionChecker.create(activity).permissions(permissions).checkMultiPermission(new PermissionSimpleCallback() {
            @Override
            public void onFinish() {
                showSplash(activity, adMetaData, adContainer, skipContainer, listener);
            }

            @Override
            public void onClose() {
                showSplash(activity, adMetaData, adContainer, skipContainer, listener);
            }
        });
    }

    private void showSplash(Activity activity, ADMetaData adMetaData, ViewGroup adContainer, ViewGroup skipContainer,
                            OnSplashImpl listener) {
        adMetaData.render(activity, adContainer);
        new Countdown(skipContainer, listener).start();
    }

    /**
     * Shows the kit's splash (SplashFragment) over the app whenever the app comes back from the
     * background, i.e. an activity starts while none was started.
     */
    public void initApplicationSplash(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mStarted;
            private boolean mInBackground;

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0 && mInBackground) {
                    mInBackground = false;
                    showReturnSplash(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStarted == 0) {
                    mInBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void showReturnSplash(Activity activity) {
        // The splash closes itself when its ad ends or there is none.
        final SplashFragment[] splash = new SplashFragment[1];
        splash[0] = SplashFragment.launch(activity, new OnSplashImpl() {
            @Override
            public void onAdShouldLaunch() {
                splash[0].dismiss();
            }

            @Override
            public void onAdDisable() {
                splash[0].dismiss();
            }
        });
    }

    /**
     * Ticks down the splash time; the end or a tap on the skip container launches once.
     */
    private static class Countdown implements Runnable, View.OnClickListener {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final View mSkipView;
        private final OnSplashImpl mListener;
        private long mLeft = SPLASH_TIME;

        Countdown(View skipView, OnSplashImpl listener) {
            mSkipView = skipView;
            mListener = listener;
        }

        void start() {
            mSkipView.setOnClickListener(this);
            run();
        }

        @Override
        public void run() {
            if (mLeft <= 0) {
                launch();
                return;
            }
            mListener.onAdTimeTick(mLeft);
            mLeft -= TICK;
            mHandler.postDelayed(this, TICK);
        }

        @Override
        public void onClick(View v) {
            mHandler.removeCallbacks(this);
            launch();
        }

        private void launch() {
            mSkipView.setOnClickListener(null);
            mListener.onAdShouldLaunch();
        }
    }
}
