package com.ixdetro.picasso.model.bean;

import android.content.Context;

/**
 * Binds an item to the views of one list cell, found once when the cell is made.
 */
public abstract class ItemViewHolder<T> {

    /** The cell's list is in select mode (set by the local list before each bind) */
    public boolean isSelectedMode;

    public abstract void updateView(Context context, int position, T item);
}
