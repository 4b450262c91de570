package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

/**
 * The VIP state as last reported by the server for the logged-in user, kept on the device so it
 * is known at start before the login answers. Nothing here grants VIP: it is only true when the
 * server's user says vip, and the server never does.
 */
public class VipManager {

    private static final String KEY_VIP_LOCAL = "key_vip_local";

    public static boolean isVipLocal(Context context) {
        return PrefUtil.getBoolean(context, KEY_VIP_LOCAL, false);
    }

    /**
     * Keeps the server's word on the user's VIP state.
     */
    public static void setVipLocal(Context context, boolean vip) {
        PrefUtil.putBoolean(context, KEY_VIP_LOCAL, vip);
    }
}
