// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: the view of a native
// express ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    /** Drops what the ad shows. */
    public void destroy() {
        removeAllViews();
    }
}
