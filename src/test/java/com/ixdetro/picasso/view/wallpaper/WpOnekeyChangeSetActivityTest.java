package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The one-key change: with a category chosen, a tap downloads a wallpaper of it from the
 * server and sets it, and fetches the next one ahead, which the next tap sets at once.
 */
@RunWith(RobolectricTestRunner.class)
public class WpOnekeyChangeSetActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** The wallpaper fetched ahead, once its download has ended. */
    private String fetchedAhead() {
        String next = PrefUtil.getString(app, "NEXT_ONEKEY_WALLPAPER", null);
        return next != null && new File(next).exists() ? next : null;
    }

    @Test
    public void changeSetsAWallpaperOfTheCategoryAndTheNextOneAtOnce() {
        Robolectric.buildActivity(LocalSetActivity.class).setup().get().findViewById(R.id.onekey_change_ll).performClick();
        WpOnekeyChangeSetActivity onekey = Robolectric.buildActivity(WpOnekeyChangeSetActivity.class, AppRun.nextStarted()).setup().get();
        View change = onekey.findViewById(R.id.wp_onekey_change_btn);
        // No category chosen yet: nothing to change among.
        change.performClick();
        AppRun.settle(100);
        assertEquals(app.getString(R.string.wp_onekey_no_category), ShadowToast.getTextOfLatestToast());

        ListView list = onekey.findViewById(R.id.wp_onekey_category_list);
        AppRun.waitFor(() -> list.getCount() > 0, 10);
        list.performItemClick(list.getChildAt(0), 0, 0);
        change.performClick();
        AppRun.waitFor(() -> wallpaper() != null, 20);
        AppRun.waitFor(() -> fetchedAhead() != null, 20);

        // The file fetched ahead is set at once, and the one after it fetched.
        Bitmap first = wallpaper();
        change.performClick();
        assertNull(fetchedAhead());
        AppRun.waitFor(() -> wallpaper() != first, 20);
        AppRun.waitFor(() -> fetchedAhead() != null, 20);
    }
}
