package com.ixdetro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking zip files (the skin packages).
 */
public class ZipUtil {

    /**
     * Unpacks every entry of the zip under dstDir, keeping the folders inside the zip; files
     * already there are overwritten.
     */
    public static void unZip(String zipPath, String dstDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                copy(in, new FileOutputStream(out));
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves every file found anywhere under srcDir straight into dstDir, dropping the folders:
     * srcDir/skin/a.png becomes dstDir/a.png. A file of the same name in dstDir is replaced.
     */
    public static void MoveAllFileToOneDir(String srcDir, String dstDir) throws IOException {
        File dst = new File(dstDir);
        dst.mkdirs();
        moveFiles(new File(srcDir), dst);
    }

    private static void moveFiles(File dir, File dst) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                moveFiles(child, dst);
                continue;
            }
            File target = new File(dst, child.getName());
            target.delete();
            if (!child.renameTo(target)) {
                throw new IOException("cannot move " + child + " to " + target);
            }
        }
    }

    /**
     * Copies the current entry to out and closes out; the zip stream stays open for the next one.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
