/*
 * Tests UpdateManager's check against the config from ContentServer. The checkUpdate helper sets
 * the installed version name, runs a check and returns the latest dialog after 600 ms of
 * main-looper time. One test skips the offer and expects no further prompt, and one installs the
 * offered version and expects none. The last goes from the home's offer through a DownloadManager
 * request to the install intent.
 */
package com.quarivik.commons.type.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.view.HomeActivity;
import com.quarivik.commons.R;
import com.quarivik.commons.config.KvConfig;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Built fresh in setUp before every test; the checks run on it, and the install intent is read
     * from it.
     */
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        ConfigMapLoaderTest.loaded();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writing versionName into the mutable package info makes the check see that version as
     * installed. The 600 ms idle lets delayed work post the dialog. The latest dialog may be an
     * older one when the check showed nothing, which is what the assertSame below relies on.
     */
    private Dialog checkUpdate(String installedVersion) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = installedVersion;
        UpdateManager.getInstance().checkUpdate(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptsForTheServersNewerVersionUntilItIsSkipped() {
        // Read before the skip, since this is the name the skip list must then hold.
        String offered = KvConfig.getUpdateVersionName();
        Dialog prompt = checkUpdate("1.0.0");
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals(KvConfig.getConfig().getApp_update().getTitle_normal(),
                ((TextView) prompt.findViewById(R.id.tv_update_title)).getText().toString());

        prompt.findViewById(R.id.tv_skip).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(UpdateUtils.isInSkipList(offered));

        // A new check from the same old version shows nothing, so the latest dialog is still the
        // dismissed prompt.
        assertSame(prompt, checkUpdate("1.0.0"));
    }

    @Test
    public void noPromptWhenTheOfferedVersionIsInstalled() {
        // When the installed name equals the offered one, no dialog is shown in this test at all,
        // so the latest is null.
        assertNull(checkUpdate(KvConfig.getUpdateVersionName()));
    }

    /**
     * Update: after the start the home offers the server's newer version; the system's download
     * manager fetches it, and the next offer's tap installs it.
     */
    @Test
    public void theStartOffersTheNewVersionWhichDownloadsThenInstalls() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        // Lets delayed start work run, so the update offer is on screen before it is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The offer is found among the shown dialogs, because the start may show other dialogs as
        // well.
        Dialog prompt = offer();
        prompt.findViewById(R.id.bt_update).performClick();
        assertFalse(prompt.isShowing());
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        String url = KvConfig.getConfig().getApp_update().getFile_url();
        assertEquals(url, shadowOf(request).getUri().toString());

        // The shadow DownloadManager only records the request, so the test fetches the file itself
        // into the request's destination.
        File apk = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // Allows install requests for the package, so the second tap can go on to the install.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        // The second offer is shown on the test's own activity; with the apk now in place, its
        // update tap must start the install.
        checkUpdate("1.0.0").findViewById(R.id.bt_update).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the apk with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The update offer on screen, or null */
    private static Dialog offer() {
        // Looks at every dialog shown so far and takes the first one still showing that has an
        // update button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.bt_update) != null) {
                return dialog;
            }
        }
        return null;
    }
}
