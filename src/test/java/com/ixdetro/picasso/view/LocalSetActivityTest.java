/*
 * Tests the wallpaper settings screen: the switches it writes and the places the app reads them
 * from, and the entries that start other screens, including picking a gallery photo and cropping
 * it into the wallpaper. One test runs with a ContextImpl shadow that reports a second, mounted
 * external files folder, so the download location can move to an SD card. Activities are built
 * from the intents AppRun captures, so each screen gets the extras its opener gave it.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwHelpChooseActivity;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeSetActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalSetActivityTest {

    /** A phone with an SD card: a second app directory on a mounted volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Adds a folder, marks it mounted, and returns the real first folder followed by it,
            // so index 1 is the SD card.
            File sd = ShadowEnvironment.addExternalDir("sdcard");
            ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
            return new File[]{super.getExternalFilesDirs(type)[0], sd};
        }
    }

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    @Config(shadows = ShadowSdCard.class)
    public void switchesAreKeptWhereTheAppReadsThem() {
        UserUtil.getInstance().setUser(null); // a new process: the device login follows
        HomeActivity home = AppRun.startAndAgree();
        AppRun.waitFor(UserUtil::isLogin, 20);
        // Opens the mine tab, lets it settle, then taps the wallpaper settings entry.
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_wp_set_layout).performClick();
        ActivityController<LocalSetActivity> controller =
                Robolectric.buildActivity(LocalSetActivity.class, AppRun.nextStarted()).setup();
        LocalSetActivity set = controller.get();
        // Download location: to the SD card, after a confirmation.
        TextView path = set.findViewById(R.id.wp_download_path_tv);
        // Before any switch, the path label shows the internal local wallpaper folder.
        assertEquals(Const.Dir.getLocalWp(), path.getText().toString());
        set.findViewById(R.id.wp_download_set_layout).performClick();
        // Confirms the move in the dialog the tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.settle(50);
        assertTrue(WpPrefUtil.isDownloadToExStorage(set));
        assertEquals(Const.Dir.getExteranlLocalWp(set), path.getText().toString());
        // Favouring downloads, downloading favours (the user's own), live wallpapers muted.
        set.findViewById(R.id.favour_layout).performClick();
        set.findViewById(R.id.favour_with_download_layout).performClick();
        set.findViewById(R.id.lw_sound_layout).performClick();
        assertTrue(PrefUtil.getBoolean(set, "FAVOUR_DOWNLOAD", false));
        // The favour-with-download switch is keyed by the logged-in user's uid, not by a fixed
        // name.
        assertTrue(PrefUtil.getBoolean(set, UserUtil.getInstance().getUid(), false));
        assertTrue(PrefUtil.getBoolean(set, "IsMuted", false));
        // Scrolling off: on leaving, wallpapers are one screen wide.
        set.findViewById(R.id.wp_modle_set_layout).performClick();
        // Pausing the screen applies the scrolling switch, so the wallpaper width becomes one
        // display width.
        controller.pause();
        assertEquals(DeviceUtil.getDisplayW(set), WpDisplayUtil.getInstance(set).getWallpaperWidth());
    }

    @Test
    public void entriesOpenTheirScreensAndAGalleryPhotoBecomesTheWallpaper() throws Exception {
        // Launches from the application context. The intent this starts is captured and used to
        // build the screen.
        LocalSetActivity.launch(RuntimeEnvironment.getApplication());
        LocalSetActivity set = Robolectric.buildActivity(LocalSetActivity.class, AppRun.nextStarted()).setup().get();
        // The two arrays are parallel: tapping entries[i] must start screens[i], for example
        // auto_change_ll starts FunChangeActivity.
        int[] entries = {R.id.onekey_change_ll, R.id.auto_change_ll, R.id.lw_failure_layout, R.id.portrait_help_layout};
        Class<?>[] screens = {WpOnekeyChangeSetActivity.class, FunChangeActivity.class, LwHelpChooseActivity.class, WebActivity.class};
        for (int i = 0; i < entries.length; i++) {
            set.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), AppRun.nextStarted().getComponent().getClassName());
        }
        set.findViewById(R.id.photo_setwp_ll).performClick();
        // The photo entry starts an ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a media URI as the picked photo. The screen then starts a crop with that URI as
        // its data.
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop app writes the cut image where it is asked to.
        ShadowActivity.IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        // Writes a 90 by 160 JPEG to the path given in EXTRA_OUTPUT, as the crop app would.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data, so the wallpaper must come from the output file, and a
        // system bitmap must then be set.
        shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(WallpaperManager.getInstance(set)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
