package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.PlaceHolderBean;
import com.ixdetro.util.DeviceUtil;

import java.util.List;

/**
 * Shows items as a grid inside a ListView: each list row holds metaInfo.columns cells. An item of
 * another kind (e.g. an ad) fills its row alone; the placeholders that follow it (DatasUtil
 * .metaDatas) take no cell. Cell taps go to the click listeners with the item's index.
 */
public abstract class BaseGridListViewAdapter<T extends ItemBean> extends BaseAdapter {

    public interface GridItemClickListener {
        void onGridItemClicked(View gridItem, int position, long id);
    }

    public interface GridItemLongClickListener {
        void onGridItemLongClicked(View gridItem, int position, long id);
    }

    protected Context mContext;
    protected ItemMetaInfo<T> mMetaInfo;
    protected List<T> mItems;
    private GridItemClickListener mClickListener;
    private GridItemLongClickListener mLongClickListener;

    /**
     * The list is kept, not copied: the owner adds to it and calls notifyDataSetChanged.
     */
    public BaseGridListViewAdapter(Context context, ItemMetaInfo<T> metaInfo, List<T> items) {
        mContext = context;
        mMetaInfo = metaInfo;
        mItems = items;
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnGridLongClickListener(GridItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * The cell view of an item.
     */
    protected abstract View createItemView(LayoutInflater inflater, int position, T item);

    /**
     * The holder that binds an item to a cell made by createItemView.
     */
    protected abstract ItemViewHolder<T> createItemViewHolder(View view, int position, T item);

    /**
     * Shows the item in its cell.
     */
    protected void bindItemView(ItemViewHolder<T> holder, int position, T item) {
        holder.updateView(mContext, position, item);
    }

    private int columns() {
        return Math.max(1, mMetaInfo.columns);
    }

    /**
     * Rows, e.g. 7 items in 3 columns make 3 rows.
     */
    @Override
    public int getCount() {
        return (mItems.size() + columns() - 1) / columns();
    }

    @Override
    public Object getItem(int row) {
        return mItems.get(row * columns());
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    /**
     * Cells of a recycled row are bound again when the row holds the same kinds of items in the
     * same order; otherwise the row is built anew.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        int start = row * columns();
        int end = Math.min(mItems.size(), start + columns());
        StringBuilder kinds = new StringBuilder();
        for (int i = start; i < end; i++) {
            kinds.append(mItems.get(i).getClass().getName()).append(';');
        }
        LinearLayout rowView;
        if (convertView != null && kinds.toString().equals(((RowHolder) convertView.getTag()).kinds)) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = createRow(start, end, kinds.toString());
        }
        RowHolder holder = (RowHolder) rowView.getTag();
        for (int c = 0; c < holder.cells.length; c++) {
            if (holder.cells[c] == null) {
                continue;
            }
            final int position = start + c;
            bindItemView((ItemViewHolder<T>) holder.holders[c], position, mItems.get(position));
            final View cell = holder.cells[c];
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onGridItemClicked(cell, position, position);
                    }
                }
            });
            cell.setOnLongClickListener(mLongClickListener == null ? null : new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onGridItemLongClicked(cell, position, position);
                    return true;
                }
            });
        }
        return rowView;
    }

    /**
     * Cells of this page's kind share the row's width and are as high as metaInfo.aspectRatio
     * makes them; another kind fills the row; a short last row keeps empty room for its missing
     * cells.
     */
    private LinearLayout createRow(int start, int end, String kinds) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout rowView = new LinearLayout(mContext);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        RowHolder holder = new RowHolder(columns(), kinds);
        int cellWidth = DeviceUtil.getDisplayW(mContext) / columns();
        int cellHeight = mMetaInfo.aspectRatio > 0 ? (int) (cellWidth / mMetaInfo.aspectRatio)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        int padding = DeviceUtil.dip2px(mContext, mMetaInfo.padding);
        for (int i = start; i < start + columns(); i++) {
            if (i >= end) {
                rowView.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
                continue;
            }
            T item = mItems.get(i);
            if (item instanceof PlaceHolderBean) {
                continue;
            }
            View cell = createItemView(inflater, i, item);
            holder.holders[i - start] = createItemViewHolder(cell, i, item);
            holder.cells[i - start] = cell;
            if (item.metaInfo().type == mMetaInfo.type) {
                cell.setPadding(padding, padding, padding, padding);
                rowView.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
            } else {
                rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columns()));
            }
        }
        rowView.setTag(holder);
        return rowView;
    }

    /**
     * The cells of a row and their holders by column, and the kinds of items they were made for.
     */
    private static class RowHolder {
        final View[] cells;
        final ItemViewHolder<?>[] holders;
        final String kinds;

        RowHolder(int columns, String kinds) {
            cells = new View[columns];
            holders = new ItemViewHolder<?>[columns];
            this.kinds = kinds;
        }
    }
}
