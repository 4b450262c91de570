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
import android.os.Looper;
import android.widget.TextView;

import com.androidesk.stubserver.ContentServer;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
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

    private Dialog checkUpdate(String installedVersion) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = installedVersion;
        UpdateManager.getInstance().checkUpdate(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptsForTheServersNewerVersionUntilItIsSkipped() {
        String offered = KvConfig.getUpdateVersionName();
        Dialog prompt = checkUpdate("1.0.0");
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals(KvConfig.getConfig().getApp_update().getTitle_normal(),
                ((TextView) prompt.findViewById(R.id.tv_update_title)).getText().toString());

        prompt.findViewById(R.id.tv_skip).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(UpdateUtils.isInSkipList(offered));

        assertSame(prompt, checkUpdate("1.0.0"));
    }

    @Test
    public void noPromptWhenTheOfferedVersionIsInstalled() {
        assertNull(checkUpdate(KvConfig.getUpdateVersionName()));
    }
}
