/*
 * Checks that LittleEndianDataInputStream reads ints low byte first and throws EOFException when
 * fewer than four bytes remain.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

@RunWith(RobolectricTestRunner.class)
public class LittleEndianDataInputStreamTest {

    /** The live-wallpaper version header: two ints, low byte first; a short file ends in EOF. */
    @Test
    public void readsIntsLowByteFirstAndStopsAtTheEnd() throws Exception {
        // Eleven bytes make two full ints with three bytes left over.
        byte[] data = { 0x01, 0x00, 0x00, 0x00, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x02, 0x01, 0x00 };
        LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
        // The asserted values, 1 and then -2, show that the first byte of each group of four is
        // the lowest.
        assertEquals(1, in.readInt());
        assertEquals(-2, in.readInt());
        try {
            // Only three bytes remain, so readInt must throw EOFException; reaching fail means it
            // returned a value instead.
            in.readInt();
            fail("three bytes are not an int");
        } catch (EOFException expected) {
        }
        in.close();
    }
}
