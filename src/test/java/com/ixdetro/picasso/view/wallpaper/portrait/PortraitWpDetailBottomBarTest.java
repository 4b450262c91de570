/*
 * Runs the portrait wallpaper flows from the home screen through Robolectric activities against
 * the test server. openFromThePortraitTab is the shared start: it launches the app, opens the
 * portrait tab, clicks the first grid cell and builds the DetailActivity from the started intent.
 * Each test then clicks buttons and builds each started activity from AppRun.nextStarted. Results
 * are checked through the shadow WallpaperManager's system and lock bitmaps, and through the files
 * in the portrait wallpaper folder.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;

/**
 * Portrait wallpapers: the portrait tab's wallpaper is set from its detail page, on the
 * home screen, through the full-screen preview and on the lock screen; the local portrait
 * wallpapers are set and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitWpDetailBottomBarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Before every test, external storage is reported as mounted and the listed runtime
     * permissions are granted, so any check of these by the code under test passes.
     */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CALL_LOG);
    }

    /** The home screen's after the reward video that the fifth tap offers. */
    @Test
    public void theTabsWallpaperIsSetOnTheHomeAndTheLockScreen() throws Exception {
        DetailActivity<?> detail = openFromThePortraitTab();
        ConfigMapLoaderTest.loaded();
        // The config loading and the value 3 stored under OncreateVideoKey set up the state in
        // which the set button shows the dialog tagged showDialog; the lookup below fails with an
        // exception if that dialog is absent.
        PrefUtil.putInt(app, "OncreateVideoKey", 3);
        detail.findViewById(R.id.set_wp_btn).performClick();
        AppRun.settle(300);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("showDialog")).getDialog()
                .findViewById(R.id.vwp_res_unlock).performClick();
        // The system bitmap is awaited before the lock-screen path starts, so each flag is checked
        // on its own.
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);

        detail.findViewById(R.id.set_sl_btn).performClick();
        // The lock preview intent is read at once, without waiting, so set_sl_btn must start it
        // synchronously.
        Intent preview = AppRun.nextStarted();
        assertEquals(PortraitWpLockPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Robolectric.buildActivity(PortraitWpLockPreviewActivity.class, preview).setup().get()
                .findViewById(R.id.wp_lock_preview_set_btn).performClick();
        // Only FLAG_LOCK is polled here, because the system bitmap was already set earlier in the
        // test.
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_LOCK) != null, 20);
    }

    @Test
    public void thePreviewSetsTheWallpaper() {
        DetailActivity<?> detail = openFromThePortraitTab();
        // AppRun.shown finds the displayed PortraitWpDetailHeader in the window's view tree, and
        // its image is the view that is clicked.
        AppRun.shown(detail.getWindow().getDecorView(), PortraitWpDetailHeader.class).findViewById(R.id.wp_header_img).performClick();
        Intent[] preview = new Intent[1];
        AppRun.waitFor(() -> (preview[0] = AppRun.nextStarted()) != null, 20);
        PortraitWpPreviewImgActivity activity = Robolectric.buildActivity(PortraitWpPreviewImgActivity.class, preview[0]).setup().get();
        activity.findViewById(R.id.wp_preview_set_btn).performClick();
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);
    }

    @Test
    public void aDownloadedWallpaperIsSetAndDeletedFromTheLocalOnes() {
        DetailActivity<?> detail = openFromThePortraitTab();
        // down_btn saves the wallpaper, and downloaded is polled until the file appears; the array
        // keeps that file for the check after delete.
        detail.findViewById(R.id.down_btn).performClick();
        File[] saved = new File[1];
        AppRun.waitFor(() -> (saved[0] = downloaded()) != null, 20);

        detail.findViewById(R.id.imageButton2).performClick();
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, AppRun.nextStarted()).setup().get();
        LocalPage<?>[] page = new LocalPage<?>[1];
        // The wait needs the visible portrait LocalPage, its adapter and at least one item,
        // because the grid has nothing to click until all three exist.
        AppRun.waitFor(() -> (page[0] = shownLocalPage(local)) != null && page[0].getAdapter() != null
                && page[0].getAdapter().getCount() > 0, 20);
        ListView grid = AppRun.shown(page[0].getView(), ListView.class);
        // Robolectric does no layout pass by itself, so populateItems makes the ListView create
        // its children; without it getChildAt(0) would be null.
        shadowOf(grid).populateItems();
        // firstClickable descends into the first row to reach the first view with a click
        // listener, and that click opens the local detail activity.
        firstClickable(grid.getChildAt(0)).performClick();
        PortraitWpDetailLocalActivity mine = Robolectric.buildActivity(PortraitWpDetailLocalActivity.class, AppRun.nextStarted()).setup().get();
        mine.findViewById(R.id.portrait_local_set_btn).performClick();
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);
        mine.findViewById(R.id.portrait_local_lock_btn).performClick();
        // Only the class of the started lock preview is checked here; that activity is not built.
        assertEquals(PortraitWpLockPreviewActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        mine.findViewById(R.id.portrait_local_delete_btn).performClick();
        // Delete asks for confirmation first, so the dialog's positive button is clicked, and the
        // activity finishing marks the end of the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.waitFor(mine::isFinishing, 20);
        assertFalse(saved[0].exists());
    }

    /** Starts the app, opens the portrait tab and taps its first wallpaper. */
    private DetailActivity<?> openFromThePortraitTab() {
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_portrait_ll).performClick();
        View[] cell = new View[1];
        // firstCell returns null until the home content page shows a grid row, so the wait keeps
        // polling until one appears.
        AppRun.waitFor(() -> (cell[0] = firstCell(AppRun.shown(home.getWindow().getDecorView(), HomeContentPage.class))) != null, 20);
        cell[0].performClick();
        Intent intent = AppRun.nextStarted();
        // A PortraitWpBean at the head of the Items extra shows that the clicked cell belongs to
        // the portrait tab.
        assertTrue(intent.getParcelableArrayListExtra("Items").get(0) instanceof PortraitWpBean);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The detail activity is given 300 of settling time before it is returned, so callers can
        // look up its views straight away.
        AppRun.settle(300);
        return detail;
    }

    /** The downloaded portrait wallpaper, or null */
    private File downloaded() {
        // The path built for the name x is used only for its parent folder, and a file counts only
        // when it is the folder's single file and holds data; no files, several files or an empty
        // file all give null and keep the wait going.
        File[] files = new File(PortraitWpWallpaperUtil.getPortraitWpPath(app, "x")).getParentFile().listFiles();
        return files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
    }

    private ShadowWallpaperManager wallpapers() {
        return shadowOf(WallpaperManager.getInstance(app));
    }

    private static LocalPage<?> shownLocalPage(LocalActivity local) {
        for (androidx.fragment.app.Fragment fragment : local.getSupportFragmentManager().getFragments()) {
            // Only a LocalPage that is user-visible and has PortraitWpBean's meta type qualifies;
            // hidden pages and pages of other types are skipped, and null means none qualifies
            // yet.
            if (fragment instanceof LocalPage && fragment.getUserVisibleHint()
                    && ((LocalPage<?>) fragment).getMetaInfo().type == PortraitWpBean.getMetaInfo().type) {
                return (LocalPage<?>) fragment;
            }
        }
        return null;
    }

    /** The first cell of a list's grid rows, or null while it has none. */
    private static View firstCell(ListView list) {
        // A null list means no HomeContentPage is shown yet, and returning null lets the caller's
        // wait try again.
        if (list == null) {
            return null;
        }
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object holder = list.getChildAt(i).getTag();
            // Rows are recognised by the simple class name RowHolder of their tag; untagged
            // children and children with other tags are passed over, and the first row's first
            // child is the cell.
            if (holder != null && "RowHolder".equals(holder.getClass().getSimpleName())) {
                return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    private static View firstClickable(View view) {
        // Depth first: the view itself if it has a click listener, else each child in order; a
        // leaf without a listener gives null.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
