// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: what an interstitial ad
// reports.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADLeftApplication();

    void onADClosed();

    void onADClicked();
}
