package com.ixdetro.picasso.view.common;

import com.ixdetro.picasso.view.INavPage;

/**
 * A page that holds pages of its own, e.g. a tab with a pager inside.
 */
public interface PrimaryPage extends INavPage {

    /**
     * The inner page shown now, or null.
     */
    INavPage getCurrentPage();
}
