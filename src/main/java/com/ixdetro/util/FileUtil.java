package com.ixdetro.util;

import android.content.Context;

import com.ixdetro.picasso.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files and directories, and objects kept in files by Java serialization.
 */
public class FileUtil {

    /** The file a cropped gallery photo is written to before it becomes the wallpaper. */
    private static final String CROP_TEMP_NAME = "crop_temp.jpg";

    /**
     * Writes obj (null too) to a file of this name in the app's private files directory,
     * replacing what was there.
     */
    public static void serializableToFile(Context context, String name, Object obj) {
        serializableToFile(new File(context.getFilesDir(), name).getAbsolutePath(), obj);
    }

    /**
     * Writes obj (null too) to the file at path, making its directory if needed. A failure is
     * printed and the file left as it was or removed.
     */
    public static void serializableToFile(String path, Object obj) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The object serializableToFile wrote under this name, or null when there is no such file or
     * it cannot be read back.
     */
    public static Object unSerializableFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Makes the directory and any missing parents; returns its path.
     */
    public static String makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Where a cropped photo goes: a file in the app's temporary directory on the shared storage,
     * which the crop app can write to.
     */
    public static File getCropTempFile() {
        return new File(Const.Dir.TEMP, CROP_TEMP_NAME);
    }

    /**
     * The size in bytes of a file, or of everything under a directory; 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public static void deleteFolder(String path) {
        deleteDir(new File(path));
    }
}
