/*
 * Checks that FileUtil writes objects to named files under the app context and reads them back,
 * including the cases where a read must give null.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** KVManager's map and the composer draft survive a restart; null clears a draft. */
    @Test
    public void serializedObjectsComeBackAndNullClears() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("k", "v");
        FileUtil.serializableToFile(context, "kv_manager_path", map);
        // The read-back map must be equal to the one written, compared by map equality and not by
        // identity.
        assertEquals(map, FileUtil.unSerializableFromFile(context, "kv_manager_path"));

        FileUtil.serializableToFile(context, "kv_manager_path", null);
        assertNull(FileUtil.unSerializableFromFile(context, "kv_manager_path"));
    }

    @Test
    public void missingOrUnreadableFileGivesNull() throws Exception {
        // A name that was never written and an empty file both give null rather than an exception.
        assertNull(FileUtil.unSerializableFromFile(context, "never_written"));
        // The empty file is created in getFilesDir under the name that the read below uses.
        new File(context.getFilesDir(), "garbage").createNewFile();
        assertNull(FileUtil.unSerializableFromFile(context, "garbage"));
    }
}
