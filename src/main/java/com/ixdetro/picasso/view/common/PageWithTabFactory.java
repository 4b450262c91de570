package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.View;

/**
 * Makes one page of a tabbed pager and the tab that names it. The page is a view, and an
 * INavPage when its host is to tell it about switches (NavPagerAdapter.getPage).
 */
public abstract class PageWithTabFactory {

    /**
     * A new page for the pager.
     */
    public abstract View createPage(Context context);

    /**
     * A new tab for the tab strip above the pager (NavBar).
     */
    public abstract View createTab(Context context);
}
