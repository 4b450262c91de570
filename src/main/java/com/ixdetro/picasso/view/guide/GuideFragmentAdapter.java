package com.ixdetro.picasso.view.guide;

/**
 * Adapter of the guide pages of a first start. This version shows the privacy dialog on a first
 * start instead (HomeActivity), so no guide page holds images, and recycleBitmap, called when the
 * app quits, has nothing to free.
 */
public class GuideFragmentAdapter {

    public static void recycleBitmap() {
    }
}
