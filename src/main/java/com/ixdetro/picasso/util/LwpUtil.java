/*
 * Reads the first two integers of a file named adklwp.lwp inside the given folder, decoding both
 * as little-endian values.
 */
package com.ixdetro.picasso.util;

import com.ixdetro.util.LittleEndianDataInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LwpUtil {

    ///data/user/0/com.androidesk.livewallpaper/files/static/2551/adklwp.lwp
    public static int[] getVersion(String folderPath) {
        // Both entries start at 0, so a missing file or a failed first read returns {0, 0}. A file
        // holding only one int keeps that value and leaves the second entry at 0.
        int array[] = new int[2];
        File lwpFile = new File(folderPath, "adklwp.lwp");
        if (lwpFile.exists()) {
            FileInputStream inputStream = null;
            LittleEndianDataInputStream dataInputStream = null;
            try {
                inputStream = new FileInputStream(lwpFile);
                dataInputStream = new LittleEndianDataInputStream(inputStream);
                array[0] = dataInputStream.readInt();
                array[1] = dataInputStream.readInt();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try inside finally, so a close failure on one
                // still lets the other be closed.
                if (dataInputStream != null)
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return array;
    }
}
