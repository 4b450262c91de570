package com.ixdetro.picasso.view.common;

/**
 * Told the favourite state of an item after it changed.
 */
public interface FavUpdateListener {

    void updateFav(boolean isFav);
}
