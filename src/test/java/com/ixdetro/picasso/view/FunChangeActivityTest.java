/*
 * Drives the wallpaper auto change through its screens under Robolectric and checks the results on
 * the shadow WallpaperManager and AlarmManager. Each test starts from two single-colour JPEGs, one
 * red and one blue, in the local wallpaper folder. The helpers open the screen the way
 * LocalSetActivity does and switch it on. They then fire the scheduled alarm by hand and wait
 * until a different bitmap has been set. A pixel's colour tells which file was applied.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The wallpaper auto change: switched on in FunChangeActivity it changes the wallpaper at
 * once and then at each alarm, among the downloaded wallpapers or the imported custom list.
 */
@RunWith(RobolectricTestRunner.class)
public class FunChangeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow only records alarms; nothing fires until alarmChanges calls fireAlarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Two downloaded wallpapers, a red and a blue one, on a mounted storage. */
    @Before
    public void twoDownloadedWallpapers() throws Exception {
        // Storage is reported as mounted before the files are written below it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Wiping the root leaves exactly these two downloads, with nothing left over from an
        // earlier test.
        FileUtil.deleteDir(new File(Const.Dir.ROOT));
        new File(Const.Dir.getLocalWp()).mkdirs();
        for (String id : new String[]{"red", "blue"}) {
            // Each bitmap is 60 by 100 and filled with one colour. At JPEG quality 90 it stays
            // close enough to pure red or blue for isBlue's thresholds.
            Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(id.equals("red") ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(Const.Dir.getLocalWp(), id + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    @After
    public void closeDb() {
        // Closes the database the activities opened, once after each test.
        DbHelper.closeDb();
    }

    private Bitmap wallpaper() {
        // Returns null until something has set a system wallpaper.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private boolean isBlue(Bitmap bitmap) {
        // Pixel (1,1) counts as blue if its blue channel is above 200 and its red channel below
        // 50. A red JPEG, with red near 255 and blue near 0, fails the test.
        return Color.blue(bitmap.getPixel(1, 1)) > 200 && Color.red(bitmap.getPixel(1, 1)) < 50;
    }

    /** Opens the auto change as the wallpaper settings do. */
    private FunChangeActivity open() {
        // The click makes LocalSetActivity start the auto change. Building FunChangeActivity from
        // the captured intent gives it the same extras it gets in the app.
        Robolectric.buildActivity(LocalSetActivity.class).setup().get().findViewById(R.id.auto_change_ll).performClick();
        return Robolectric.buildActivity(FunChangeActivity.class, AppRun.nextStarted()).setup().get();
    }

    /** Opens the auto change and switches it on; it changes at once. */
    private FunChangeActivity switchOn() {
        FunChangeActivity fun = open();
        fun.findViewById(R.id.settings2_autoChange).performClick();
        // The first change may arrive later, so this polls for up to 10 rather than checking once.
        AppRun.waitFor(() -> wallpaper() != null, 10);
        return fun;
    }

    /** Fires the change alarm and waits for the wallpaper it sets. */
    private Bitmap alarmChanges() {
        Bitmap before = wallpaper();
        // Fires the next scheduled alarm. The wait compares references, so it ends only when a new
        // bitmap object has been set.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppRun.waitFor(() -> wallpaper() != before, 10);
        return wallpaper();
    }

    @Test
    public void switchedOnItChangesAtEachAlarmToAnotherDownload() {
        switchOn();
        // Which download comes first is not fixed, so the test records that colour instead of
        // assuming it.
        boolean firstBlue = isBlue(wallpaper());
        // The default frequency: every 2 hours.
        assertEquals(120 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        // With two downloads, each alarm moves to the other one: blue, then red, then blue again,
        // or the reverse.
        assertEquals(!firstBlue, isBlue(alarmChanges()));
        assertEquals(firstBlue, isBlue(alarmChanges()));
    }

    @Test
    public void withTheCustomListItChangesOnlyAmongTheImported() {
        FunChangeActivity fun = switchOn();
        // Chooses the custom list and opens the import from the downloads. settle gives the grid
        // time to be filled.
        fun.findViewById(R.id.settings_autoChange_Custom).performClick();
        fun.findViewById(R.id.settings_autoChange_Custom_from).performClick();
        AppRun.settle(300);
        GridView grid = fun.findViewById(R.id.wp_auto_custom_grid);
        AppRun.waitFor(() -> grid.getCount() == 2, 10);
        // The grid's order is not fixed, so the blue file's position is found from the item's
        // path.
        int blue = String.valueOf(grid.getItemAtPosition(0)).endsWith("blue.jpg") ? 0 : 1;
        // Only the blue wallpaper is imported, so both of the following alarms must set blue.
        grid.performItemClick(grid.getChildAt(blue), blue, blue);
        assertTrue(isBlue(alarmChanges()));
        assertTrue(isBlue(alarmChanges()));
    }

    @Test
    public void aChosenFrequencyReschedulesTheAlarm() {
        FunChangeActivity fun = open();
        // Opens the frequency dialog, picks row 1 of its list and confirms.
        fun.findViewById(R.id.settings2_frequency).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.dialog_positive).performClick();
        AppRun.settle(100);
        // Row 1 maps to 30 minutes, which is 1,800,000 ms, and the alarm is rescheduled at that
        // interval.
        assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals(fun.getString(R.string.change_wallpaper_frequency_tip, "30分钟"),
                ((TextView) fun.findViewById(R.id.auto_change_frequency_tip)).getText().toString());
    }
}
