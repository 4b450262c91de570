/*
 * Checks the video wallpaper detail screen and the hand-off dialog it shows before playing. That
 * dialog can offer the download of the video wallpaper app, play the video in place, or open that
 * app when it is installed. The first test reaches the screen from the home video tab and drives
 * the outcomes in order. Its third launch relies on the box ticked in the second. The second test
 * registers a launcher activity in the shadow package manager so the app counts as installed.
 * handOff picks the dialog out of all shown ones, and clickable climbs to a view with a click
 * listener.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.NetUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoWpActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * The video tab lists the server's videos; a tap opens one behind the hand-off dialog: its
     * download fetches the video wallpaper app and plays the video, "continue" plays it, and a
     * ticked "don't ask again" opens the next one straight away.
     */
    @Test
    public void videoTabOpensVideoBehindHandOffDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the downloader's separate-process service in-process by handing over its binder,
        // so the app download started from the dialog can run under Robolectric's single process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_four_ll).performClick();
        // Opens the fourth navigation tab; settle lets the fragment switch finish before
        // getCurrentPage is read.
        AppRun.settle(200);
        HomeContentPage<?> page = (HomeContentPage<?>) NavFragmentManager.getVideoWpFragment().getCurrentPage();
        // the first row, once the list has made it
        View[] thumb = new View[1];
        // populateItems lays out the list rows on each poll. The one-element array carries the
        // found view out of the lambda, which may only capture effectively final locals.
        AppRun.waitFor(() -> {
            shadowOf(page).populateItems();
            return (thumb[0] = page.findViewById(R.id.thumb)) != null;
        }, 30);

        // The thumb may have no listener of its own, so the tap goes to its nearest clickable
        // ancestor.
        clickable(thumb[0]).performClick();
        Intent open = AppRun.nextStarted();
        VwBean item = open.getParcelableExtra("key_item");
        String hottest = AppRun.call("GET", "/v1/videowp?order=hot&limit=1", null).getJSONObject("res")
                .getJSONArray("videowp").getJSONObject(0).getString("id");
        // The tab's first item must be the server's hottest video, which shows that the tab lists
        // videos by order=hot.
        assertEquals(hottest, item.id);

        // not installed: the dialog offers the app's download, which also plays the video here
        DetailVideoWpActivity detail = Robolectric.buildActivity(DetailVideoWpActivity.class, open).setup().get();
        handOff().findViewById(R.id.transfer_commit).performClick();
        // The commit button also starts playback here: the VideoView's URI is the item's videoURL.
        assertEquals(item.videoURL, shadowOf((VideoView) detail.findViewById(R.id.vw_video)).getVideoURIString());
        // The download lands at AD_APK_PATH, filled with a name made of the app title and the
        // host's version code.
        File apk = new File(String.format(Const.Dir.AD_APK_PATH, "彩蛋视频壁纸" + CtxUtil.getVersionCode(app)));
        // Polls up to 300 rounds, each advancing the main looper by 100 ms and settling, which is
        // about 30 s of simulated time, until the file appears.
        for (int i = 0; i < 300 && !apk.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppRun.settle(20);
        }
        assertTrue("the video wallpaper app was downloaded", apk.exists());

        // "continue" with "don't ask again" ticked; the next video opens without the dialog
        detail = Robolectric.buildActivity(DetailVideoWpActivity.class, open).setup().get();
        Dialog handOff = handOff();
        // Ticks "don't ask again", then taps cancel, which is the continue action, and the video
        // plays.
        handOff.findViewById(R.id.transfer_check).performClick();
        handOff.findViewById(R.id.transfer_cancel).performClick();
        assertEquals(item.videoURL, shadowOf((VideoView) detail.findViewById(R.id.vw_video)).getVideoURIString());
        detail = Robolectric.buildActivity(DetailVideoWpActivity.class, open).setup().get();
        // The third launch shows no new hand-off dialog: the last one found is still the earlier
        // instance, and the video plays at once.
        assertSame(handOff, handOff());
        assertEquals(item.videoURL, shadowOf((VideoView) detail.findViewById(R.id.vw_video)).getVideoURIString());
    }

    /** With the video wallpaper app installed the dialog opens that app instead, and nothing plays here. */
    @Test
    public void installedVideoAppIsOpenedInstead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until SdkUtils reports the transfer enabled before the screen is built.
        AppRun.waitFor(() -> SdkUtils.isTransferEnable(app), 20);
        ComponentName launcher = new ComponentName("com.novv.resshare", "com.novv.resshare.Main");
        // A MAIN/LAUNCHER activity in the shadow package manager is what makes the other app look
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Item v1 comes from the server's detail response and is parcelled under key_item, as the
        // video tab does.
        VwBean item = VwBean.getMetaInfo().getItemFromJson(NetUtil.requestData(app, UrlUtil.getItemDetailUrl("videowp", "v1")));
        Intent open = new Intent(app, DetailVideoWpActivity.class).putExtra("key_item", (Parcelable) item);

        DetailVideoWpActivity detail = Robolectric.buildActivity(DetailVideoWpActivity.class, open).setup().get();
        Dialog handOff = handOff();
        // With the app installed, the dialog shows the installed-app description instead of the
        // download offer.
        assertEquals(app.getString(R.string.transfer_notice_videowp_desc),
                ((TextView) handOff.findViewById(R.id.transfer_content)).getText().toString());
        handOff.findViewById(R.id.transfer_commit).performClick();
        // Commit starts the other app's launcher, and the VideoView keeps no URI, so nothing
        // played here.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf((VideoView) detail.findViewById(R.id.vw_video)).getVideoURIString());
    }

    /** The hand-off dialog shown last; the home's own dialogs (its ad) may come up in between. */
    private static Dialog handOff() {
        Dialog last = null;
        // Keeps the last shown dialog that has the "don't ask again" box, or null when none was
        // shown; assertSame in the first test relies on getting the same instance back.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.transfer_check) != null) {
                last = dialog;
            }
        }
        return last;
    }

    /** The view, or the nearest parent of it, that takes taps. */
    private static View clickable(View v) {
        // Walks up through parents until one has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
