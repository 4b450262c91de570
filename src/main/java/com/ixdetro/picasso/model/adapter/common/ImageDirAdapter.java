/*
 * Shows a list of ImageDirBean items in an AdapterView, using the bean's shared meta info to
 * inflate each row and build its view holder. A new row stores its holder as the view tag, so a
 * recycled row reuses that holder and only needs updateView with the new item.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;

import java.util.ArrayList;
import java.util.List;

public class ImageDirAdapter extends BaseAdapter {

	/**
	 * 数据列表
	 */
	protected List<ImageDirBean> mItems = new ArrayList<ImageDirBean>();
	/**
	 * 上下文
	 */
	private Context mContext;
	
	public ImageDirAdapter(Context context,List<ImageDirBean> items){
		this.mContext=context;
		// Replaces the default empty list with the caller's list, which the adapter reads by
		// reference.
		mItems=items;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items.
        return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		//创建View
		View convertView;
		ItemViewHolder<ImageDirBean> holder;
		if(recycledView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = ImageDirBean.getMetaInfo().createItemView(inflater, position, mItems.get(position));
			holder = ImageDirBean.getMetaInfo().createItemViewHolder(convertView,
			                                                position, mItems.get(position));
			convertView.setTag(holder);
		}else{
			convertView = recycledView;
			// The cast relies on every row having been created by this method with its holder set
			// as the tag.
			holder = (ItemViewHolder<ImageDirBean>) recycledView.getTag();
		}
		holder.updateView(mContext, position, mItems.get(position));
		return convertView;
	}

}
