/*
 * Shows the splash as a full-screen dialog that cannot be cancelled, with a bundled default image.
 * For users who are not VIP, it asks the ad toolkit's splash wrapper to draw an ad into
 * flAdContainer. The splash ends through SplashFinishListener.onFinish in three cases: the ad says
 * the app should launch, the ad is disabled, or the user is VIP and no ad is requested. Callers
 * create it through launch, which attaches an empty arguments bundle and shows it under TAG.
 * onResume and onPause track whether the fragment is in the foreground, and closeSplash reads that
 * state.
 */
package com.ixdetro.picasso.view.splash;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.ClockTicker;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.androidesk.R;
import com.quarivik.adkit.basics.models.OnSplashImpl;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.bumptech.glide.Glide;

public class SplashFragment extends DialogFragment {

    /**
     * TAG is also the fragment tag that launch uses to show the dialog.
     */
    private static final String TAG = SplashFragment.class.getSimpleName();
    public static final String KEY = "key";

    private static final long mSplashTime = 5500;

    private View rootViewGroup;
    private FrameLayout flRootView, flAdContainer;//根布局
    /**
     * Called from the ad callbacks, from the VIP path in loadData and from closeSplash.
     */
    private SplashFinishListener mSplashFinishListener;//完成接口回调
    private ClockTicker clockTicker;
    private ImageView mSplashImage;


    /**
     * With this variant the listener must be set through setSplashFinishListner before the view is
     * created, because loadData calls onFinish on it directly.
     */
    public static SplashFragment launch(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        Bundle bundle = new Bundle();
        splash.setArguments(bundle);
        splash.show(fragmentManager, TAG);
        return splash;
    }

    /**
     * The listener is set before show, so it is already in place when onViewCreated runs loadData.
     */
    public static SplashFragment launch(FragmentActivity activity, SplashFinishListener splashFinishListener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        splash.setSplashFinishListner(splashFinishListener);
        Bundle bundle = new Bundle();
        splash.setArguments(bundle);
        splash.show(fragmentManager, TAG);
        return splash;
    }

    public void setSplashFinishListner(SplashFinishListener splashFinishListener) {
        this.mSplashFinishListener = splashFinishListener;
    }

    /**
     * True only between onResume and onPause; closeSplash uses it to ignore close requests while
     * the dialog is not in the foreground.
     */
    private boolean fragmentIsResume = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A full-screen theme with no title bar, together with setCancelable(false), means that
        // neither the back key nor a touch outside can close the splash before the listener is
        // notified.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootViewGroup = inflater.inflate(R.layout.splash_default_view, null);
        flRootView = rootViewGroup.findViewById(R.id.fl_root);
        mSplashImage = rootViewGroup.findViewById(R.id.iv_ad_default);
        flAdContainer = rootViewGroup.findViewById(R.id.fl_ad_container);
        ImageView shoufa = rootViewGroup.findViewById(R.id.iv_shoufa);
        ImageView normalView = rootViewGroup.findViewById(R.id.iv_normal);
        // Only the normal image is shown; the other image view is hidden.
        shoufa.setVisibility(View.GONE);
        normalView.setVisibility(View.VISIBLE);
        // Glide loads the bundled splash drawable into the default image view, bound to the host
        // activity's lifecycle.
        Glide.with(getActivity()).load(R.drawable.splash).into(mSplashImage);
        return rootViewGroup;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ad loading waits until the views exist, because loadSplash is given flAdContainer and
        // flRootView.
        loadData();
    }

    /**
     * Users who are not VIP get an ad request and finish when an ad callback fires. VIP users skip
     * ads and finish at once, on the same call.
     */
    public void loadData() {
        if (!VipManager.isVipLocal(getActivity())) {
            ADTool.getADTool().getManager().getSplashWrapper()
                    .needPermissions(true)
                    .loadSplash(getActivity(), flAdContainer, flRootView, new OnSplashImpl() {
                        @Override
                        public void onAdShouldLaunch() {
                            mSplashFinishListener.onFinish();
                        }

                        // Countdown ticks are ignored, so this fragment draws no countdown of its
                        // own.
                        @Override
                        public void onAdTimeTick(long tick) {

                        }


                        @Override
                        public void onAdDisable() {
                            // The base behaviour runs first, and then the splash finishes in the
                            // same way as when the ad says to launch.
                            super.onAdDisable();
                            mSplashFinishListener.onFinish();
                        }
                    });
        } else {
            //如果是vip
            Log.i("logger", "vip默认开屏");
            mSplashFinishListener.onFinish();
        }


    }


    /**
     * Forwards to the listener only while the fragment is resumed; a call made while paused is
     * dropped, not queued.
     */
    public void closeSplash() {
        Log.i("logger", "关闭开屏");
        if (!fragmentIsResume) return;
        if (mSplashFinishListener != null) {
            mSplashFinishListener.onFinish();
        }
    }

    /**
     * Records the click with its extra, opens the page through WebActivity and finishes the host
     * activity, so the finish listener is not called on this path.
     */
    public void clickToWebPageAd(String clickExtra) {
        AnalysisUtil.eventHasEventURL("splash_webpage", clickExtra);
        WebActivity.lanchExitToHome(getActivity(), clickExtra);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsResume = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsResume = false;
    }

    /**
     * 不检查状态保存，直接关闭
     */
    @Override
    public void dismiss() {
        // dismissAllowingStateLoss lets callers close the splash after the activity has saved its
        // state without an IllegalStateException. In that case the dismissal is not recorded in
        // the saved state.
        super.dismissAllowingStateLoss();
    }

    /**
     * 定义一个接口
     */
    public interface SplashFinishListener {
        void onFinish();
    }
}
