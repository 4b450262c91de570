/*
 * Plays a ringtone from a list row and sets one as the ringtone, notification sound or alarm from
 * the detail page and from the web page's setRing. choose resets the dialog record, taps the set
 * button, waits through the download for the choice dialog and picks an index. In these tests
 * index 0 sets the ringtone, 1 the notification sound and 2 the alarm. playable makes every sound
 * source playable before each test. The last test denies the write-settings app op, and it expects
 * a request for the grant instead of a change.
 */
package com.ixdetro.picasso.view.ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.picasso.view.common.web.WebViewUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Ringtones: a list row plays its ringtone, the detail page and the web page's setRing set
 * one as the ringtone, notification sound or alarm through RtSetDialogFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class RtSetDialogFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay, so
     * MPlayerManager can reach the playing state.
     */
    @Before
    public void playable() {
        // the device plays any sound file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void aListRowPlaysAndItsDetailSetsTheRingtoneAndTheAlarm() {
        // The ringtone entry of the home starts ContentActivity, which is built from the recorded
        // intent.
        AppRun.startAndAgree().findViewById(R.id.nav_res_rt).performClick();
        ContentActivity list = Robolectric.buildActivity(ContentActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.tapTab(list, "最新");
        RtItem[] row = new RtItem[1];
        // Polls until the current page shows an RtItem; the array carries it out of the lambda.
        AppRun.waitFor(() -> (row[0] = AppRun.shown((View) AppRun.currentPage(list), RtItem.class)) != null, 20);
        String name = ((TextView) row[0].findViewById(R.id.rt_item_name)).getText().toString();

        // The first tap starts playback, which is reached asynchronously; the second tap stops it,
        // and no wait is needed before that check.
        row[0].getPlayBtn().performClick();
        AppRun.waitFor(MPlayerManager::isPlaying, 20);
        row[0].getPlayBtn().performClick();
        assertFalse(MPlayerManager.isPlaying());

        row[0].performClick();
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        // Choice 0 sets the ringtone: the default ringtone URI must lead to a media row titled
        // with the row's name, typed audio/x-wav, whose file is not empty.
        choose(detail.findViewById(R.id.rt_set_btn), 0);
        assertEquals(app.getString(R.string.rt_set_success), ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor media = app.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(media.moveToFirst());
            assertEquals(name, media.getString(media.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals("audio/x-wav", media.getString(media.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            File copy = new File(media.getString(media.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertTrue(copy.length() > 0);
        }

        // Choice 2 sets the alarm and leaves the notification sound unset, so each choice changes
        // only its own type.
        choose(detail.findViewById(R.id.rt_set_btn), 2);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void theWebPageSetsTheNotificationSound() {
        AppRun.startAndAgree();
        WebActivity.launch(app, Const.URL.HOST + "/web/discover");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted()).setup().get();
        // Gets the object the page registered under WebViewUtil.JS_INTERFACE_NAME and calls
        // setRing on it, as the page's script would.
        WebClient client = (WebClient) shadowOf((WebView) page.findViewById(R.id.web_view))
                .getJavascriptInterface(WebViewUtil.JS_INTERFACE_NAME);
        client.setRing("r2", Const.URL.HOST + "/files/ringtone/r2.wav", "叮咚门铃");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20);
        // Choice 1 of the same dialog sets the notification sound.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void withoutTheSettingsGrantItAsksForItAndSetsNothing() {
        // The WRITE_SETTINGS app op is set to ignored for this uid and package before the app
        // starts.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.permissionToOp(
                Manifest.permission.WRITE_SETTINGS), android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppRun.startAndAgree();
        // A hand-built bean with an id, a name and a file on the test server, launched as the only
        // item, at position 0.
        RtBean item = new RtBean();
        item.id = "r1";
        item.name = "清晨鸟鸣";
        item.fid = Const.URL.HOST + "/files/ringtone/r1.wav";
        java.util.ArrayList<RtBean> items = new java.util.ArrayList<>();
        items.add(item);
        DetailActivity.launch(app, null, null, items, 0);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        choose(detail.findViewById(R.id.rt_set_btn), 0);
        // The app opens the write-settings screen, shows the failure toast and leaves the default
        // ringtone null.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, AppRun.nextStarted().getAction());
        assertEquals(app.getString(R.string.rt_set_failed), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** Taps "set as" (which downloads the ringtone first) and the choice at index in its dialog. */
    private static void choose(View setButton, int index) {
        // Resetting first means the wait below can only see the dialog opened by this tap, not one
        // left by an earlier choose.
        ShadowDialog.reset();
        setButton.performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        // Settling lets the chosen setting finish before the caller asserts on it.
        AppRun.settle(100);
    }
}
