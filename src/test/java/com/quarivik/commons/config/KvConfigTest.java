/*
 * Fixes the rule of KvConfig.isNeedUpdate: dotted names compare part by part as numbers, so "1.10"
 * is newer than "1.9", an extra part counts only when it is not zero, and an empty or null name
 * gives false.
 */
package com.quarivik.commons.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KvConfigTest {

    @Test
    public void newerVersionNamesAreComparedPartByPartAsNumbers() {
        assertTrue(KvConfig.isNeedUpdate("2.0.0", "1.9.9"));
        assertTrue(KvConfig.isNeedUpdate("1.10", "1.9"));
        assertTrue(KvConfig.isNeedUpdate("1.2.1", "1.2"));
        assertTrue(KvConfig.isNeedUpdate("3-beta", "2.9"));
        assertFalse(KvConfig.isNeedUpdate("1.9", "1.10"));
        assertFalse(KvConfig.isNeedUpdate("2.0", "2.0.0"));
        assertFalse(KvConfig.isNeedUpdate("2.0.0", ""));
        assertFalse(KvConfig.isNeedUpdate(null, "1.0"));
    }
}
