/*
 * Checks the path from a wallpaper detail page to the full-screen preview and on to the system
 * wallpaper. A tap on the header image must lead to a started WpPreviewImgActivity intent. That
 * intent builds the activity, whose mFilePath must name a non-empty file, and its set button must
 * leave a system bitmap in the shadow WallpaperManager.
 */
package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.view.common.DetailPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The full-screen preview: a tap on the detail's image fetches it and shows it full screen,
 * where it can be set as the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class WpPreviewImgActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void aTapOnTheImageShowsItFullScreenToBeSet() {
        DetailPage<?> page = AppRun.openWallpaper("w4");
        page.getView().findViewById(R.id.wp_header_img).performClick();
        Intent[] preview = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled for, since a lambda may
        // only capture effectively final locals.
        AppRun.waitFor(() -> (preview[0] = AppRun.nextStarted()) != null, 20);
        assertEquals(WpPreviewImgActivity.class.getName(), preview[0].getComponent().getClassName());

        WpPreviewImgActivity activity = Robolectric.buildActivity(WpPreviewImgActivity.class, preview[0]).setup().get();
        assertFalse(activity.isFinishing());
        // An empty or absent file at mFilePath would give length 0 and fail here, before the set
        // button is tried.
        assertTrue(new File(activity.mFilePath).length() > 0);
        activity.findViewById(R.id.wp_preview_set_btn).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric's WallpaperManager shadow keeps the set bitmap per flag, so a non-null
        // FLAG_SYSTEM bitmap shows that the set reached the home-screen wallpaper.
        AppRun.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);
    }
}
