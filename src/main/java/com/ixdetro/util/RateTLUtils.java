package com.ixdetro.util;

import android.app.Activity;

import com.androidesk.R;
import com.quarivik.commons.type.rate.RateManager;
import com.quarivik.dict.SharedPrefUtils;

/**
 * The rate prompt on the detail screen, timed: RateManager decides from the remote config whether
 * to ask and shows its dialog; a user who then stays away (in the market) long enough counts as
 * having rated and is thanked on return.
 */
public class RateTLUtils {

    /** Time away after the prompt that counts as a rating. */
    private static final long RATE_MIN_TIME = 10 * 1000;

    /** How many times RateManager has asked; it counts each dialog it shows. */
    private static final String RATE_SHOW_TIME_KEY = "rateShowTime";

    private static long sShowTime;

    /**
     * Asks RateManager to prompt; true when its dialog came up.
     */
    public static boolean showRateDialog(Activity activity) {
        Object before = SharedPrefUtils.get(RATE_SHOW_TIME_KEY, 0);
        RateManager.getInstance().showRateDialog(activity);
        boolean shown = !before.equals(SharedPrefUtils.get(RATE_SHOW_TIME_KEY, 0));
        if (shown) {
            sShowTime = System.currentTimeMillis();
        }
        return shown;
    }

    /**
     * Called when the screen comes back after the prompt sent it to the background: thanks the
     * user when they were away at least RATE_MIN_TIME since the prompt.
     */
    public static void checkSuccess(Activity activity) {
        if (System.currentTimeMillis() - sShowTime >= RATE_MIN_TIME) {
            ToastUtil.showToast(activity, R.string.rate_thanks);
        }
    }
}
