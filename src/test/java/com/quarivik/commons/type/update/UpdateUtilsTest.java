package com.quarivik.commons.type.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    @Test
    public void everySkippedVersionIsKeptOnDisk() throws Exception {
        UpdateUtils.addSkipUpdate("1.5.0");
        UpdateUtils.addSkipUpdate("2.0.0");
        assertTrue(UpdateUtils.isInSkipList("2.0.0"));
        assertFalse(UpdateUtils.isInSkipList("2.0.1"));

        // what the next start reads: the preferences file, written in the background
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/quarivik_dict.xml");
        String saved = "";
        for (int i = 0; i < 40 && !saved.contains("2.0.0"); i++) {
            Thread.sleep(50);
            saved = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        assertTrue(saved, saved.contains("1.5.0") && saved.contains("2.0.0"));
    }
}
