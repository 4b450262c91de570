package com.ixdetro.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers stored low byte first, as the live-wallpaper package files keep them
 * (DataInputStream reads high byte first).
 */
public class LittleEndianDataInputStream extends FilterInputStream {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * The next four bytes as an int, low byte first: 01 00 00 00 is 1. Throws EOFException when
     * fewer than four bytes are left.
     */
    public int readInt() throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }
}
