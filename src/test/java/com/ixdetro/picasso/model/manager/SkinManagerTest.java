/*
 * Checks that skin data from the server replaces what an earlier run left behind. It seeds a
 * serialized skin whose offline time is 1 ms with its own icon folder, plus a half-written zip of
 * the server's "spring" skin. After the app starts, the test waits for the partial zip to be
 * deleted, requests the skin data, then waits for the new icon to be extracted and for the old
 * folder to be removed.
 */
package com.ixdetro.picasso.model.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.SkinBean;
import com.ixdetro.util.FileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theServersSkinIsDownloadedAndAnOfflineOneDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A skin kept from an earlier run that has gone offline since.
        SkinBean old = new SkinBean();
        old.id = "old";
        // A value of 1 ms after the epoch puts this skin long past its offline time.
        old.offlineTimeMs = 1;
        FileUtil.serializableToFile(app, "skin_serializable", old);
        File oldDir = new File(app.getCacheDir(), "skin/old");
        oldDir.mkdirs();
        new File(oldDir, "nav_home_normal.png").createNewFile();

        // and the server's skin, broken off in an earlier run: it is dropped, then asked for again
        File zip = new File(app.getCacheDir(), "skin_zip/spring.zip");
        zip.getParentFile().mkdirs();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(whole)) {
            byte[] image = new byte[8192];
            // A fixed seed gives the same 8192 bytes each run, and random bytes barely compress,
            // so half the archive is clearly incomplete.
            new Random(1).nextBytes(image);
            out.putNextEntry(new ZipEntry("nav_home_normal.png"));
            out.write(image);
        }
        // Only the first half of the archive's bytes is written, which cuts off the end of the
        // entry and the zip's closing directory.
        Files.write(zip.toPath(), Arrays.copyOf(whole.toByteArray(), whole.size() / 2));

        AppRun.startAndAgree();
        AppRun.waitFor(() -> !zip.exists(), 20);
        SkinManager.requestSkinDatas(app);
        File icon = new File(app.getCacheDir(), "skin/spring/nav_home_normal.png");
        AppRun.waitFor(icon::exists, 20);
        AppRun.waitFor(() -> !oldDir.exists(), 5);
        assertTrue(SkinManager.isValidSkin());
        assertNotNull(SkinManager.getHomeDrawable(app));
    }
}
