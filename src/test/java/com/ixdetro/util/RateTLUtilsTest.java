/*
 * Drives the rating prompt from the detail screen: it loads the config map, fetches wallpaper
 * items from the server and opens a DetailActivity on the first one. A rate dialog must be
 * showing. Tapping its rate button dismisses it and starts the market page for this package. The
 * activity is then paused, stopped, left for over ten seconds and resumed, and the thanks toast
 * must appear.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.quarivik.commons.type.rate.RateManager;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RateTLUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** The first detail of a start asks for a rating; a user back from the market after a while is thanked. */
    @Test
    public void theDetailAsksForARatingAndThanksAUserBackFromTheMarket() throws Exception {
        ConfigMapLoaderTest.loaded();
        RateManager.rateShowTime = 0; // a new process: not asked in this one yet
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper")));
        // launch only records the Intent under Robolectric; AppRun.nextStarted() hands that Intent
        // to buildActivity so the detail really runs. The list is a copy of one item, opened at
        // index 0.
        DetailActivity.launch(app, null, null, new ArrayList<>(items.subList(0, 1)), 0);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        rate.findViewById(com.quarivik.commons.R.id.bt_rate).performClick();
        assertFalse(rate.isShowing());
        Intent market = AppRun.nextStarted();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        detail.pause().stop();
        AppRun.settle(10_500); // away in the market (the clock the prompt reads is the real one)
        detail.restart().start().resume();
        // Idling the main looper runs the work posted during resume, so the thanks toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.rate_thanks), ShadowToast.getTextOfLatestToast());
    }
}
