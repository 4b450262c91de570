/*
 * Checks two things UpdateUtils does under Robolectric: versions added to its skip list are
 * answered by isInSkipList and reach the preferences file on disk, and a failed apk download ends
 * the timer thread that polls it. The second case swaps in a DownloadManager whose every query
 * reports a failure, hands it out through a context wrapper, and watches which threads appear
 * during the call.
 */
package com.quarivik.commons.type.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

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
        // Polls up to 40 times, 50 ms apart (about 2 s), stopping once the file holds the later
        // version; a file not yet written reads as empty and the wait goes on.
        String saved = "";
        for (int i = 0; i < 40 && !saved.contains("2.0.0"); i++) {
            Thread.sleep(50);
            saved = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        assertTrue(saved, saved.contains("1.5.0") && saved.contains("2.0.0"));
    }

    /** A failed apk download stops its polling. */
    @Test
    public void aFailedDownloadStopsPolling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager failing = new DownloadManager(app) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_TITLE, COLUMN_LOCAL_URI,
                        COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES});
                // One row, STATUS_FAILED with no bytes and a total size of -1, returned fresh on
                // every query, so each poll sees the same failure.
                cursor.addRow(new Object[]{STATUS_FAILED, "", "", 0, -1});
                return cursor;
            }
        };
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        UpdateUtils.DownLoadApk(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return DOWNLOAD_SERVICE.equals(name) ? failing : super.getSystemService(name);
            }
        }, "http://localhost/failed.apk");
        // A java.util.Timer names its thread Timer-N by default; each such thread absent from the
        // earlier snapshot must end within 3 s of waiting.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer")) {
                t.join(3000);
                assertFalse(t.isAlive());
            }
        }
    }
}
