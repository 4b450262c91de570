/*
 * Checks the upgrade card in the home feed. After startup the test polls the feed's header views
 * until one holds the upgrade button, then checks that the title names version 2.0.0. It presses
 * the button and waits for the installer intent. The APK must then exist with content in
 * Const.Dir.LOCAL_APK.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.MainFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /** The upgrade card among the feed's units, or null while there is none. */
    private static View upgradeCard(ListView feed) {
        // Only header views are searched, each built fresh by the adapter with no recycled view;
        // the first one holding upgrade_ok is the card.
        for (int i = 0; i < feed.getHeaderViewsCount(); i++) {
            View unit = feed.getAdapter().getView(i, null, feed);
            if (unit.findViewById(R.id.upgrade_ok) != null) {
                return unit;
            }
        }
        return null;
    }

    /** The feed's upgrade card downloads the new version under a progress dialog and opens the installer. */
    @Test
    public void theFeedsUpgradeCardDownloadsTheNewVersionAndOpensTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = AppRun.startAndAgree();
        ListView feed = (ListView) MainFragment.getInstance(home).getCurrentPage();
        // A one-element holder lets the polling lambda keep the card it found for use below.
        View[] card = new View[1];
        AppRun.waitFor(() -> (card[0] = upgradeCard(feed)) != null, 30);
        assertEquals("发现新版本 2.0.0", ((TextView) card[0].findViewById(R.id.upgrade_title)).getText().toString());

        card[0].findViewById(R.id.upgrade_ok).performClick();
        // The download runs in the background, so the install intent is waited for rather than
        // read at once.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent install = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is reached through ACTION_VIEW with the APK mime type, and the downloaded
        // file is named after the version.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Const.Dir.LOCAL_APK, "picasso-2.0.0.apk").length() > 0);
    }
}
