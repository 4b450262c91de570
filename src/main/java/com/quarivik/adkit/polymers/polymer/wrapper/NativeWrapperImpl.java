/*
 * Routes each ad placement request (float, interstitial, pop-up window, native or banner) to the
 * matching render call on the given ADMetaData, which draws itself into the activity or the
 * supplied container.
 */
package com.quarivik.adkit.polymers.polymer.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarivik.adkit.basics.data.ADMetaData;

public class NativeWrapperImpl extends NativeWrapper {

    @Override
    public void loadFloatView(Activity activity, ViewGroup expressContainer, ADMetaData provider) {
        // A null provider makes each load method a silent no-op: nothing is rendered and no error
        // is raised.
        if (provider != null) {
            provider.renderFloat(activity, expressContainer);
        }
    }

    @Override
    public void loadInterstitialView(Activity activity, ADMetaData provider) {
        if (provider != null) {
            provider.renderInterstitialView(activity);
        }
    }

    @Override
    public void loadPopWindow(Activity activity, ADMetaData provider) {
        if (provider != null) {
            provider.renderPopWindow(activity);
        }
    }

    /**
     * Only this override carries nullness annotations, marking the activity and container non-null
     * and the provider nullable, matching the single null check in its body.
     */
    @Override
    public void loadNativeView(@NonNull Activity activity, @NonNull ViewGroup expressContainer, @Nullable ADMetaData provider) {
        if (provider != null) {
            provider.render(activity, expressContainer);
        }
    }

    @Override
    public void loadBannerView(Activity activity, ViewGroup expressContainer, ADMetaData provider) {
        if (provider != null) {
            provider.renderBanner(activity, expressContainer);
        }
    }
}
