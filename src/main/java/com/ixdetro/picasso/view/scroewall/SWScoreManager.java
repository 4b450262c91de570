package com.ixdetro.picasso.view.scroewall;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.util.PrefUtil;

/**
 * The score wall's points earned on this device (apps installed from the wall), kept in the
 * preferences.
 */
public class SWScoreManager {

    private static final String KEY_LOCAL_SCORE = "key_sw_local_score";

    private static int sLocalScore;

    /**
     * Loads the points kept on this device; the home screen calls it as it starts.
     */
    public static void initLocalScore() {
        sLocalScore = PrefUtil.getInt(IxdetroApplication.getContext(), KEY_LOCAL_SCORE, 0);
    }
}
