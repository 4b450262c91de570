/*
 * Shows a full-screen, non-cancelable dialog fragment that hosts the splash ad. launch stores the
 * finish listener on the new instance and shows it. onCreateView inflates the layout and finds the
 * root and ad container views, then onViewCreated calls loadData. loadData passes both views and
 * the listener to the splash wrapper obtained from ADTool, or removes the fragment when no
 * listener is present.
 */
package com.quarivik.adkit.polymers.polymer.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarivik.adkit.basics.models.OnSplashImpl;
import com.quarivik.adkit.polymers.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.adself.adview.BaseDialogFragment;

public class SplashFragment extends BaseDialogFragment {

    private static final String TAG = "SplashFragment";

    private View rootViewGroup;
    private OnSplashImpl mSplashFinishListener;
    private ViewGroup flRootView;
    private ViewGroup flAdContainer;

    public static SplashFragment launch(@NonNull final Activity activity,
                                        @Nullable OnSplashImpl splashFinishListener) {
        SplashFragment fragment = new SplashFragment();
        // The listener is held in a plain field rather than in the arguments Bundle, so it is lost
        // if the process is recreated; loadData checks for exactly that case.
        fragment.mSplashFinishListener = splashFinishListener;
        fragment.setArguments(new Bundle());
        fragment.show(activity.getFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        // Kept across a rebuild of the activity, so the listener that closes the splash stays.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootViewGroup = inflater.inflate(R.layout.sdk_splash_default_view, null);
        flRootView = rootViewGroup.findViewById(R.id.fl_root);
        flAdContainer = rootViewGroup.findViewById(R.id.fl_ad_container);
        return rootViewGroup;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public void loadData() {
        // Restored in a new process, the splash has no caller left to close it.
        if (mSplashFinishListener == null) {
            // commitAllowingStateLoss lets the removal go through even if the activity has already
            // saved its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // needPermissions(false) is chained before loadSplash, so it must return the wrapper for
        // the load call to run on it.
        ADTool.getADTool().getManager().getSplashWrapper()
                .needPermissions(false)
                .loadSplash(getActivity(), flAdContainer, flRootView, mSplashFinishListener);
    }

    /**
     * onResume and onPause only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
