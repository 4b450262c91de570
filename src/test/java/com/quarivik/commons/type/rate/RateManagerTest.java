/*
 * Checks RateManager's prompt rules against the config loaded from ContentServer. With the
 * server's rate_interval of "2", the dialog shows once in a start and not again, and the shown
 * count is saved under rateShowTime. A later start is simulated by zeroing the static
 * RateManager.rateShowTime; it shows nothing once the saved count reaches rate_limit_time.
 */
package com.quarivik.commons.type.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import com.androidesk.stubserver.ContentServer;
import com.quarivik.commons.config.KvConfig;
import com.quarivik.dict.ConfigMapLoaderTest;
import com.quarivik.dict.SharedPrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** The server's rule: rate_interval "2", once per start, up to rate_limit_time prompts. */
    @Test
    public void asksOncePerStartUpToTheLimit() throws Exception {
        ConfigMapLoaderTest.loaded();
        assertEquals("2", KvConfig.getConfig().getApp_rate().getRate_interval());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static counts prompts in this process; zeroing it makes the manager treat this as a
        // fresh start.
        RateManager.rateShowTime = 0;

        RateManager.getInstance().showRateDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        first.dismiss();
        RateManager.getInstance().showRateDialog(activity);
        // The same dialog is still the latest, so the second call in this start showed nothing
        // new.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(1, SharedPrefUtils.get("rateShowTime", 0));

        // a later start, with every allowed prompt already shown
        ShadowDialog.reset();
        RateManager.rateShowTime = 0;
        // The saved count is set equal to rate_limit_time, so no prompt is left to show.
        SharedPrefUtils.put("rateShowTime", Integer.parseInt(KvConfig.getConfig().getApp_rate().getRate_limit_time()));
        RateManager.getInstance().showRateDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
