// Stand-in for the Kwad (Kuaishou ads) SDK, which no registry serves: hands out the ad loader.
package com.kwad.sdk;

import com.kwad.sdk.export.i.IAdRequestManager;

public class KsAdSDK {
    private static final IAdRequestManager sManager = new IAdRequestManager();

    public static IAdRequestManager getAdManager() {
        return sManager;
    }
}
