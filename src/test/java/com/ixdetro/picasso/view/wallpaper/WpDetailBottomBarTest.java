/*
 * Checks the wallpaper detail page's bottom bar against the test server that AppRun starts. Most
 * tests open the detail page of item w2 through AppRun and tap its buttons. They cover setting the
 * home-screen wallpaper after a reward offer, the lock-screen preview, the theme-service path
 * taken when the device brand is set, and a download whose second tap fetches nothing. Wallpapers
 * are read back by flag from Robolectric's shadow WallpaperManager, and downloads are checked as
 * files under WpWallpaperUtil's path. Const.Dir.ROOT is emptied before every test, so a file left
 * by an earlier test can't satisfy a check.
 */
package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * The wallpaper detail's bottom bar: set as the home-screen wallpaper, as the lock-screen
 * wallpaper through its preview, and download with the detail's badge.
 */
@RunWith(RobolectricTestRunner.class)
public class WpDetailBottomBarTest {

    /**
     * This is the running test's application, used for prefs, permissions, the package manager and
     * the wallpaper manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Const.Dir.ROOT stays the first test's folder: what earlier tests downloaded is still there. */
    @Before
    public void nothingDownloaded() {
        FileUtil.deleteDir(new File(Const.Dir.ROOT));
    }

    /**
     * The shadow keeps the bitmap set for each flag, so the tests can read back what was set and
     * where.
     */
    private ShadowWallpaperManager wallpapers() {
        return shadowOf(WallpaperManager.getInstance(app));
    }

    /** The fifth tap offers a reward video; after it the wallpaper is set, no lock preview opens. */
    @Test
    public void setWallpaperDownloadsAndSetsTheHomeScreen() throws Exception {
        DetailPage<?> page = AppRun.openWallpaper("w2");
        // The loaded config and the stored count put the screen in the state where this tap shows
        // the reward offer dialog, which is found by its tag below.
        ConfigMapLoaderTest.loaded();
        PrefUtil.putInt(app, "OncreateVideoKey", 3);
        page.getView().findViewById(R.id.set_wp_btn).performClick();
        AppRun.settle(300);
        DialogFragment offer = (DialogFragment) page.getActivity().getSupportFragmentManager().findFragmentByTag("showDialog");
        // The dialog's unlock button goes on to download the wallpaper and set it.
        offer.getDialog().findViewById(R.id.vwp_res_unlock).performClick();
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 20);
        assertTrue(new File(WpWallpaperUtil.getWpPath(app, "w2")).exists());
        // No activity is started, so the home-screen path opens no lock preview.
        assertNull(AppRun.nextStarted());
    }

    /**
     * The bar opens a preview activity, and only the preview's set button changes a wallpaper,
     * which must be the lock-screen one alone.
     */
    @Test
    public void setLockScreenOpensThePreviewThatSetsTheLockScreen() {
        // The permissions the bar asks for, granted earlier.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CALL_LOG);
        View page = AppRun.openWallpaper("w2").getView();
        page.findViewById(R.id.set_sl_btn).performClick();
        // A one-element array lets the lambda keep the started intent it found.
        Intent[] preview = new Intent[1];
        AppRun.waitFor(() -> (preview[0] = AppRun.nextStarted()) != null, 20);
        assertEquals(WpCustomLockPreviewActivity.class.getName(), preview[0].getComponent().getClassName());
        Robolectric.buildActivity(WpCustomLockPreviewActivity.class, preview[0]).setup().get()
                .findViewById(R.id.wp_lock_preview_set_btn).performClick();
        AppRun.waitFor(() -> wallpapers().getBitmap(WallpaperManager.FLAG_LOCK) != null, 20);
        // The home-screen wallpaper stays unset.
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** On a Xiaomi phone the preview hands the image to the system's theme service, which connects on the main thread. */
    @Test
    public void previewOnAXiaomiPhoneSetsTheLockScreenThroughTheThemeService() throws Exception {
        // Setting the device brand makes the preview take its theme-service branch.
        ShadowBuild.setBrand("xiaomi");
        String action = "miui.app.resourcebrowser.service.IThemeManagerService";
        ComponentName theme = new ComponentName("com.example.theme", "com.example.theme.ThemeService");
        // A service with an intent filter for the action lets this package resolve and bind the
        // action.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(theme);
        shadowOf(app.getPackageManager()).addIntentFilterForService(theme, new IntentFilter(action));
        String[] set = new String[1];
        // The fake binder checks the interface token, keeps the one string it is sent, the image
        // path, and replies with no exception and an int of 1.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage("com.example.theme"), theme, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(action);
                set[0] = data.readString();
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            }
        });
        WpBean item = new WpBean();
        // A three-byte file is enough, because the service is only sent the file's path.
        item.filePath = new File(app.getFilesDir(), "lock.jpg").getPath();
        Files.write(new File(item.filePath).toPath(), new byte[] {1, 2, 3});
        Robolectric.buildActivity(WpLockPreviewActivity.class, new Intent().putExtra("key", (Serializable) item)).setup().get()
                .findViewById(R.id.wp_lock_preview_set_btn).performClick();
        // The binding and the call come asynchronously, so the test waits until the binder has
        // seen the string.
        AppRun.waitFor(() -> set[0] != null, 20);
        assertEquals(item.filePath, set[0]);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The first tap saves the file, hands it to the media scanner and raises the activity's badge
     * to 1; the second tap finds the file and shows the file-exists toast.
     */
    @Test
    public void downloadSavesTheFileOnceAndCountsItOnTheBadge() {
        DetailPage<?> page = AppRun.openWallpaper("w2");
        TextView badge = page.getActivity().findViewById(R.id.dfunum);
        View download = page.getView().findViewById(R.id.down_btn);
        download.performClick();
        AppRun.waitFor(() -> "1".equals(badge.getText().toString()), 20);
        assertTrue(new File(WpWallpaperUtil.getWpPath(app, "w2")).length() > 0);
        // The saved path must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(WpWallpaperUtil.getWpPath(app, "w2")));
        // A second tap finds the file and fetches nothing.
        download.performClick();
        // A fixed settle is used instead of a wait, because the check is that the badge does not
        // change.
        AppRun.settle(500);
        assertEquals(app.getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge.getText().toString());
    }
}
