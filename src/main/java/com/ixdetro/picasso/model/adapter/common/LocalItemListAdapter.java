/*
 * Uses the base grid's row building, but every cell, whatever its item's kind, gets its view and
 * holder from the page's own meta info through its local methods. Each bind sets the page's select
 * mode on the holder before updateView runs.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;

import java.util.ArrayList;

/**
 * The grid of downloaded items (LocalPage). Holders learn whether the page is selecting
 * (metaInfo.isSelectedMode) before each bind.
 */
public class LocalItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter<T> {

    public LocalItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, ArrayList<T> items) {
        super(context, metaInfo, items);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, int position, T item) {
        return mMetaInfo.createLocalItemView(inflater, position, item);
    }

    @Override
    protected ItemViewHolder<T> createItemViewHolder(View view, int position, T item) {
        // The holder is handed this adapter.
        return mMetaInfo.createLocalItemViewHolder(view, position, item, this);
    }

    @Override
    protected void bindItemView(ItemViewHolder<T> holder, int position, T item) {
        // Set on every bind, not once at creation, since recycled rows keep their holders; a mode
        // change shows as rows are drawn again.
        holder.isSelectedMode = mMetaInfo.isSelectedMode;
        super.bindItemView(holder, position, item);
    }
}
