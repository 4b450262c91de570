package com.ixdetro.picasso.view;

/**
 * A layout that moves with the vertical scrolling of the content inside it.
 */
public interface Scrollable {

    /**
     * The content scrolled by dy pixels; positive is towards its end.
     */
    void onScroll(float dy);
}
