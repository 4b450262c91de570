/*
 * Checks the ads around a wallpaper's detail screen and the download counter kept under
 * "OncreateVideoKey". openDetail loads the config, marks the rate prompt used and the protocol
 * accepted, and opens one item as a single-element list. At a count of 3 the download button
 * brings up a VwpResDialog instead of downloading; unlocking it shows a reward video, downloads
 * the file and resets the count to 0. At a count of 1 there is no dialog, the count becomes 2, and
 * the file still arrives.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.dialog.VwpResDialog;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoaderTest;
import com.quarivik.dict.SharedPrefUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoAdsUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /**
     * Opens one wallpaper's detail as a banner does (each test its own wallpaper: the folders are
     * the same all run); the rate prompt was used up before.
     */
    private DetailActivity<?> openDetail(ArrayList<WpBean> items, int index) throws Exception {
        ConfigMapLoaderTest.loaded();
        SharedPrefUtils.put("rateShowTime", 99);
        PrefUtil.putBoolean(app, "key_user_protocol_accept", true);
        // subList(index, index + 1) holds only the chosen wallpaper; the tests use indexes 0 and
        // 1, so neither finds the other's file already saved.
        DetailActivity.launch(app, null, null, new ArrayList<>(items.subList(index, index + 1)), 0);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(500);
        return detail;
    }

    /** The interstitial on entering a detail; every fifth download offers a reward video first. */
    @Test
    public void theFifthDownloadOffersAVideoThenDownloads() throws Exception {
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper")));
        // The count for these event arguments is read first and then waited on to rise, because
        // opening the detail should add an interstitial show.
        int interstitials = AppRun.events("adkit_show", "4", "gdt");
        DetailActivity<?> detail = openDetail(items, 0);
        AppRun.waitFor(() -> AppRun.events("adkit_show", "4", "gdt") > interstitials, 10);

        // four downloads of other wallpapers were counted before
        PrefUtil.putInt(app, "OncreateVideoKey", 3);
        int rewards = AppRun.events("adkit_show", "3", "ttad");
        // With the count at 3, this press must show the offer under the tag "showDialog" and leave
        // the wallpaper file unwritten.
        detail.findViewById(R.id.down_btn).performClick();
        AppRun.settle(300);
        DialogFragment offer = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("showDialog");
        assertTrue(offer instanceof VwpResDialog);
        assertEquals(ShowVideoAdsUtils.getRewardVideoDialogText(),
                ((TextView) offer.getDialog().findViewById(R.id.vwp_res_text)).getText().toString());
        // This is checked before unlocking, so the file seen later is known to come from the
        // unlock path.
        assertFalse(new File(WpWallpaperUtil.getWpPath(app, items.get(0).id)).exists());

        offer.getDialog().findViewById(R.id.vwp_res_unlock).performClick();
        AppRun.waitFor(() -> new File(WpWallpaperUtil.getWpPath(app, items.get(0).id)).exists(), 20);
        assertTrue(AppRun.events("adkit_show", "3", "ttad") > rewards);
        // After the rewarded download the count starts over from 0.
        assertEquals(0, PrefUtil.getInt(app, "OncreateVideoKey", -1));
    }

    /** Below the count a download goes straight on and is counted. */
    @Test
    public void belowTheCountTheDownloadGoesStraightOn() throws Exception {
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper")));
        DetailActivity<?> detail = openDetail(items, 1);
        // The count is set after the detail opens, so only the press below reads it; the value 1
        // is counted up to 2.
        PrefUtil.putInt(app, "OncreateVideoKey", 1);
        detail.findViewById(R.id.down_btn).performClick();
        AppRun.settle(300);
        // No dialog under the tag means the offer was skipped, since the count is below the
        // threshold.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("showDialog"));
        assertEquals(2, PrefUtil.getInt(app, "OncreateVideoKey", -1));
        AppRun.waitFor(() -> new File(WpWallpaperUtil.getWpPath(app, items.get(1).id)).exists(), 20);
    }
}
