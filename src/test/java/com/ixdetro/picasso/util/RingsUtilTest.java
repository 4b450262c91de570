package com.ixdetro.picasso.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingsUtilTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** A local ringtone's fid is its .ring file, which names no type: it is entered as MP3. */
    @Test
    public void aRingtoneOfNoKnownTypeIsEnteredAsMp3WithItsSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RtBean local = new RtBean();
        local.id = "r9";
        local.name = "r9";
        File file = local.getDownLoadFile();
        file.getParentFile().mkdirs();
        // Three bytes, so the row's DATA file having length 3 shows it refers to this very file.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        local.fid = file.getAbsolutePath();

        assertTrue(RingsUtil.setNotification(app, local));
        // The default notification URI is then read back as a row of the media provider.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("audio/mpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
            assertEquals(3, new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).length());
        }
    }

    /** A ringtone not downloaded yet is not set (the sound would go silent): the call fails. */
    @Test
    public void aRingtoneNotDownloadedIsNotSet() {
        Application app = RuntimeEnvironment.getApplication();
        RtBean missing = new RtBean();
        missing.id = "r404";
        missing.name = "r404";
        // Nothing is written for r404, so its download file does not exist; the earlier default is
        // kept to compare against.
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertFalse(RingsUtil.setCalling(app, missing));
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
