package com.ixdetro.picasso.view;

/**
 * A page that reloads its content on request, e.g. when its bottom tab is tapped again.
 */
public interface IRefreshPage {

    void refreshData();
}
