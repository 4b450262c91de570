package com.ixdetro.picasso.model.bean;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;

/**
 * An ad page among the detail pages: a wallpaper-like picture (wp, imageURL and thumbURL are the
 * ad's image) with isAd set, so the detail page shows it without the bottom bar and comments.
 */
public class DetailAdBean extends WpBean {

    private static final long serialVersionUID = -1905136653553983437L;

    public AdBean adItem;
    /** The page's position, reported with the ad's show */
    public int position;

    /** An ad entry between the items, so the pager's paging leaves it out of the server's skip. */
    public DetailAdBean() {
        isAdBean = true;
    }
}
