/*
 * Runs the live wallpaper flows end to end under Robolectric, against the server AppRun starts
 * once for the class. The first test scrolls the home feed to the live wallpaper unit and opens
 * its first cell's detail page. It downloads the package, then sends DownloadService-style
 * broadcasts through step and checks the button text after each one. It also checks that a local
 * row follows only its own download, and it drives the set dialog and the local list. The second
 * test walks from the settings to the help chooser, and from a faked third-party service to the
 * system's change screen. withText and withTag search view trees depth first and return the first
 * match.
 */
package com.ixdetro.picasso.view.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Live wallpapers: the home unit's wallpaper downloads its package from the detail bar, is
 * listed among the local ones, and is handed to the live wallpaper app to be set; the help and
 * the third-party list open the system's live wallpaper screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LwDetailBottomBarTest {

    /**
     * The application both tests use for strings, broadcasts and the shadow package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theDetailBarDownloadsThePackageWhichTheLocalListShows() {
        // Storage is reported as mounted before the app starts, ahead of the package download the
        // test checks on disk below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = AppRun.startAndAgree();
        AppRun.downloadService();
        ListView feed = AppRun.shown(home.getWindow().getDecorView(), HomeContentPage.class);
        // A one-element array lets the lambda given to waitFor hand back the cell it finds, since
        // a lambda can only capture effectively final locals.
        View[] cell = new View[1];
        // firstLiveWallpaper returns null until the unit is in the feed, so the poll repeats until
        // a cell comes back.
        AppRun.waitFor(() -> (cell[0] = firstLiveWallpaper(feed)) != null, 20);
        cell[0].performClick();
        // Under Robolectric a click only records the intent it starts, so the detail activity is
        // built from that recorded intent by hand.
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        // the header plays the wallpaper's preview video on the page shown
        assertNotNull(AppRun.shown(detail.getWindow().getDecorView(), VideoView.class));
        // The button is looked up inside the shown LwDetailBottomBar rather than the whole page.
        TextView down = AppRun.shown(detail.getWindow().getDecorView(), LwDetailBottomBar.class).findViewById(R.id.lw_down_btn);
        down.performClick();
        // Each poll advances the main looper by 100 ms so that work the download posts to it runs,
        // and polling ends once the button reads the downloaded text.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return app.getString(R.string.lw_downloaded).equals(down.getText().toString());
        }, 30);
        // The package is stored under its id, l1, in the local live wallpaper directory, and it
        // must not be empty.
        assertTrue(new File(Const.Dir.LOCAL_LW, "l1").length() > 0);

        // the service's steps of the item downloading again, paused and then resumed elsewhere
        step(DownloadService.STATE_PAUSED, 0);
        // A paused step turns the button into an offer to continue.
        assertEquals(app.getString(R.string.download_continue), down.getText().toString());
        step(DownloadService.STATE_CONTINUED, 0);
        step(DownloadService.STATE_PROGRESS, 50);
        // A progress step of 50 shows the pause label, a space and "50%".
        assertEquals(app.getString(R.string.pause) + " 50%", down.getText().toString());
        step(DownloadService.STATE_COMPLETED, 100);
        // A completed step brings back the downloaded label.
        assertEquals(app.getString(R.string.lw_downloaded), down.getText().toString());

        // a local row resuming another wallpaper follows that download only
        LwBean other = new LwBean();
        // A different id, l9, so the l1 steps below are not this row's download.
        other.id = "l9";
        other.zipURL = Const.URL.HOST + "/files/l9.zip";
        // The row is inflated from the meta info's local item layout without a parent, and it is
        // bound at position 0 to the l9 bean.
        View row = View.inflate(detail, LwBean.getMetaInfo().localItemResId, null);
        LwBean.getMetaInfo().createLocalItemViewHolder(row, 0, other, null).updateView(detail, 0, other);
        row.findViewById(R.id.continue_download).performClick();
        // This completed broadcast names l1, so the l9 row keeps its progress bar visible.
        step(DownloadService.STATE_COMPLETED, 100);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progressbar).getVisibility());

        detail.findViewById(R.id.lw_set_btn).performClick();
        // The set button's dialog is read through its transfer_content text, which must be the
        // notice about installing the video wallpaper app.
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.transfer_content);
        assertEquals(app.getString(R.string.transfer_notice_install_videowp_desc), offer.getText().toString());

        // imageButton2 opens LocalActivity, whose list must come to show a text equal to the title
        // waited for below.
        detail.findViewById(R.id.imageButton2).performClick();
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.waitFor(() -> withText(local.getWindow().getDecorView(), "流动星河") != null, 20);
        // The third-party entry starts LwThirdLocalActivity, which is checked by class name only.
        local.findViewById(R.id.third_lw_textview).performClick();
        assertEquals(LwThirdLocalActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHelpAndTheThirdPartyListOpenTheSystemScreens() {
        LocalSetActivity settings = Robolectric.buildActivity(LocalSetActivity.class).setup().get();
        // The failure entry of the settings opens the help chooser, which is built from the
        // recorded intent.
        settings.findViewById(R.id.lw_failure_layout).performClick();
        LwHelpChooseActivity help = Robolectric.buildActivity(LwHelpChooseActivity.class, AppRun.nextStarted()).setup().get();
        help.findViewById(R.id.lw_help_choose_btn).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, AppRun.nextStarted().getAction());

        // A fake service is answered for WallpaperService.SERVICE_INTERFACE, so the third-party
        // list has exactly this one labelled entry.
        ResolveInfo other = new ResolveInfo();
        other.serviceInfo = new ServiceInfo();
        other.serviceInfo.packageName = "com.other.lw";
        other.serviceInfo.name = "com.other.lw.Stars";
        other.nonLocalizedLabel = "星空";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperService.SERVICE_INTERFACE), other);
        LwThirdLocalActivity third = Robolectric.buildActivity(LwThirdLocalActivity.class).setup().get();
        ListView list = third.findViewById(R.id.list);
        // populateItems makes the ListView create its rows, which Robolectric does not lay out by
        // itself.
        shadowOf(list).populateItems();
        assertNotNull(withText(list, "星空"));
        // Clicking row 0 asks the system to change the wallpaper, passing that service's package
        // and class as EXTRA_LIVE_WALLPAPER_COMPONENT.
        shadowOf(list).performItemClick(0);
        Intent change = AppRun.nextStarted();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName("com.other.lw", "com.other.lw.Stars"),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** A step of the l1 package's download, as DownloadService broadcasts it. */
    private void step(int state, int progress) {
        // setPackage keeps the broadcast inside this app, and the id l1 ties it to the package
        // downloaded above.
        app.sendBroadcast(new Intent(DownloadService.ACTION).setPackage(app.getPackageName())
                .putExtra(DownloadService.EXTRA_ID, "l1").putExtra(DownloadService.EXTRA_STATE, state)
                .putExtra(DownloadService.EXTRA_PROGRESS, progress));
        // Idling runs the receivers queued on the main looper, so the button has changed before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first cell of the home's live wallpaper unit, scrolled to; null before it is shown. */
    private static View firstLiveWallpaper(ListView feed) {
        // Only rows near the selection exist as children, so each position is selected and its
        // rows are populated in turn, and then every child is checked for the unit title.
        for (int i = 0; i < feed.getCount(); i++) {
            feed.setSelection(i);
            shadowOf(feed).populateItems();
            for (int row = 0; row < feed.getChildCount(); row++) {
                TextView title = feed.getChildAt(row).findViewById(R.id.unit_title);
                if (title != null && "动态壁纸".equals(title.getText().toString())) {
                    // The cell is the first view under that row whose tag equals the Integer 0 and
                    // that has a click listener.
                    return withTag(feed.getChildAt(row), 0);
                }
            }
        }
        // No row carried the title, for example because the feed has not loaded yet; the caller
        // keeps polling.
        return null;
    }

    /**
     * Checks the view itself before its children and returns the first TextView whose whole text
     * equals text, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Tags are compared through tag.equals, so a view with a null tag or a tag of another type
     * never matches; a view must also have a click listener to count.
     */
    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
