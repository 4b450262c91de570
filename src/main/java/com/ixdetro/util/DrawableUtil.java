package com.ixdetro.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables from image files (the downloaded skin).
 */
public class DrawableUtil {

    /**
     * The image file as a drawable, or null when it is missing or not an image.
     */
    public static Drawable getDrawable(String path) {
        return Drawable.createFromPath(path);
    }

    /**
     * A drawable that shows the selected image while its view is selected and the normal one
     * otherwise; null when either file cannot be read.
     */
    public static StateListDrawable getDrawable(String normalPath, String selectedPath) {
        Drawable normal = getDrawable(normalPath);
        Drawable selected = getDrawable(selectedPath);
        if (normal == null || selected == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_selected }, selected);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }
}
