// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: a banner ad's view.
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    /** Drops what the banner shows. */
    public void destroy() {
        removeAllViews();
    }
}
