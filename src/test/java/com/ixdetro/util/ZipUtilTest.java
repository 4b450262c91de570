/*
 * Builds a small zip in a temporary folder with a directory entry, a nested file and a top-level
 * file. It unpacks the zip with ZipUtil.unZip, then flattens the result with MoveAllFileToOneDir.
 * The asserts check that unpacking keeps the folder layout, and that moving puts each file
 * directly in the target and removes it from the source.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The skin path: unpack a zip with a folder inside, then flatten it into the skin dir. */
    @Test
    public void unZipKeepsFoldersAndMoveFlattensThem() throws Exception {
        File zip = tmp.newFile("skin.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // An explicit directory entry, which unZip has to create as a folder rather than write as
        // a file.
        out.putNextEntry(new ZipEntry("skin/"));
        out.putNextEntry(new ZipEntry("skin/nav_home_normal.png"));
        out.write("home".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("top.png"));
        out.write("top".getBytes(StandardCharsets.UTF_8));
        // Closing finishes the last entry and writes the archive's central directory; without it
        // the zip could not be read back.
        out.close();

        File unpacked = new File(tmp.getRoot(), "tmp");
        ZipUtil.unZip(zip.getPath(), unpacked.getPath());
        assertEquals("home", read(new File(unpacked, "skin/nav_home_normal.png")));
        assertEquals("top", read(new File(unpacked, "top.png")));

        File dst = new File(tmp.getRoot(), "dst");
        ZipUtil.MoveAllFileToOneDir(unpacked.getPath(), dst.getPath());
        assertEquals("home", read(new File(dst, "nav_home_normal.png")));
        assertEquals("top", read(new File(dst, "top.png")));
        assertFalse(new File(unpacked, "top.png").exists());
        // Exactly two names in dst shows that the skin folder itself is not carried over, only its
        // file.
        assertTrue(dst.list().length == 2);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
