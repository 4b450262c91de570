/*
 * Feeds ResizeRelativeLayout a series of layout sizes and records which InputChangedListener
 * callbacks fire, idling the main looper first so that any posted callbacks have run.
 */
package com.ixdetro.view.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResizeRelativeLayoutTest {

    /** The comment box opens with the keyboard and closes with it; small changes and turns are not the keyboard. */
    @Test
    public void heightDropAndRiseAreKeyboardOpenAndClose() {
        final List<String> calls = new ArrayList<String>();
        ResizeRelativeLayout layout = new ResizeRelativeLayout(RuntimeEnvironment.getApplication(), null);
        layout.setOnInputListener(new ResizeRelativeLayout.InputChangedListener() {
            public void openInput() {
                calls.add("open");
            }

            public void closeInput() {
                calls.add("close");
            }
        });
        // 800 sets the starting height; 780 is a 20-pixel change and must be ignored; 400 is a
        // large drop (open); 800 is the rise back (close); 800 × 480 swaps width and height as a
        // turn does and must call nothing.
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 480, 780);
        layout.layout(0, 0, 480, 400);
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 800, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[open, close]", calls.toString());
    }
}
