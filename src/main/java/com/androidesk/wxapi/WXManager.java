package com.androidesk.wxapi;

import android.content.Context;

import com.ixdetro.picasso.view.user.WXLoginUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds the app's WeChat API: the one WXLoginUtil creates and registers under the app's id.
 */
public class WXManager {
    private static IWXAPI sWXAPI;

    /** Creates and registers the API once. */
    public static void initWXAPI(Context context) {
        if (sWXAPI == null) {
            sWXAPI = WXLoginUtil.getWXAPI(context.getApplicationContext());
        }
    }

    /** null until initWXAPI has run */
    public static IWXAPI getWXAPI() {
        return sWXAPI;
    }
}
