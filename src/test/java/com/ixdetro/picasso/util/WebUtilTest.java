/*
 * Checks which URLs WebUtil.interceptWebResponse hands to the system as a view intent and which it
 * leaves to the page.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebUtilTest {

    @Test
    public void apkLinksAreHandedToTheSystemAndPagesAreNot() {
        Application app = RuntimeEnvironment.getApplication();

        // The path ends in .html, so the .apk in the query does not count and nothing starts.
        assertFalse(WebUtil.interceptWebResponse(app, "http://host/web/apk.html?f=a.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A path ending in uppercase .APK followed by a query still counts, and the full URL is
        // passed on unchanged.
        assertTrue(WebUtil.interceptWebResponse(app, "http://host/files/app/Live.APK?v=2"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://host/files/app/Live.APK?v=2", started.getDataString());
    }
}
