package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;

import java.util.List;

/**
 * The grid of a list page (ItemListView): each cell made and bound by its item's own meta info,
 * so an ad among the items shows as an ad.
 */
public class ItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter<T> {

    public ItemListAdapter(Context context, ItemMetaInfo<T> metaInfo, List<T> items) {
        super(context, metaInfo, items);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected View createItemView(LayoutInflater inflater, int position, T item) {
        return ((ItemMetaInfo<T>) item.metaInfo()).createItemView(inflater, position, item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ItemViewHolder<T> createItemViewHolder(View view, int position, T item) {
        return ((ItemMetaInfo<T>) item.metaInfo()).createItemViewHolder(view, position, item);
    }
}
