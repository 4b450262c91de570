package com.ixdetro.util;

import android.view.ViewParent;

/**
 * View tree lookups.
 */
public class ViewUtil {

    /**
     * Whether parent or any view above it is of the given class: tells which page a clicked item
     * sits in.
     */
    public static boolean viewParentInViewClass(ViewParent parent, Class<?> cls) {
        while (parent != null) {
            if (cls.isInstance(parent)) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
