/*
 * Reads the category, the limit and the filter from the launch intent, then lists the device's
 * images through the portrait wallpaper loader with that filter. It keeps two lists: mItems, every
 * image shown, and mSelected, the picked ones in the order they were tapped. Each tap flips an
 * item's isSelected flag, moves the item in or out of mSelected, and redraws the grid and the Done
 * label. Done turns mSelected into UploadBeans of the category and finishes with that result; back
 * finishes without setting a result.
 */
package com.ixdetro.picasso.view.composer.local;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks up to a number of the device's images for an upload: the images the filter lets through
 * (big enough, outside the app's own download folders) as a grid, a tap selects or unselects one.
 * Done returns them as UploadBeans of the chosen category (result 4369, "key_selected_items").
 */
public class SelectedLocalImageActivity extends GeneralActivity implements View.OnClickListener,
		BaseGridListViewAdapter.GridItemClickListener {

	/**
	 * launch starts this activity with this request code; a result comes back as
	 * RESULT_SUCCESS_CODE only from Done.
	 */
	public static final int REQUEST_CODE = 4368;
	public static final int RESULT_SUCCESS_CODE = 4369;
	public static final String KEY_SELECTED_ITEMS = "key_selected_items";

	private static final String KEY_CATE = "key_cate";
	private static final String KEY_MAX_COUNT = "key_max_count";
	private static final String KEY_FILTER = "key_filter";

	/**
	 * Which images may be picked: at least minWidth by minHeight pixels, jpg or png, not in or
	 * under one of dirsFilter.
	 */
	public static class SelectedFilter implements FilenameFilter, Serializable {
		/**
		 * The filter travels in the launch intent as a Serializable extra.
		 */
		private static final long serialVersionUID = 5023145729081143560L;

		public ArrayList<String> dirsFilter = new ArrayList<String>();
		public int minWidth;
		public int minHeight;

		/** Any size, no folder left out */
		public static SelectedFilter getDefault() {
			return new SelectedFilter();
		}

		@Override
		public boolean accept(File dir, String name) {
			// The extension check runs first because it is cheap; case is folded with Locale.US so
			// "PHOTO.JPG" matches under any device language.
			String lower = name.toLowerCase(Locale.US);
			if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png")) {
				return false;
			}
			for (String excluded : dirsFilter) {
				// Compares absolute path strings, so any folder beneath an excluded one is left
				// out as well.
				if (dir.getAbsolutePath().startsWith(new File(excluded).getAbsolutePath())) {
					return false;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image's header for its size, without decoding pixels; a file that
			// can't be decoded reports -1, which fails even the default 0 by 0 limits. Example:
			// with limits of 720 by 1280, a 1080 by 1920 image passes and a 720 by 1000 one
			// doesn't.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(new File(dir, name).getAbsolutePath(), options);
			return options.outWidth >= minWidth && options.outHeight >= minHeight;
		}
	}

	private CategoryBean mCate;
	private int mMaxCount;
	private final ArrayList<PortraitWpBean> mItems = new ArrayList<PortraitWpBean>();
	private final ArrayList<PortraitWpBean> mSelected = new ArrayList<PortraitWpBean>();
	private LocalItemListAdapter<PortraitWpBean> mAdapter;
	private TextView mDoneView;
	private TextView mEmptyView;

	public static void launch(Activity activity, CategoryBean cate, int maxCount, SelectedFilter filter) {
		Intent intent = new Intent(activity, SelectedLocalImageActivity.class);
		// The cast picks the Parcelable overload, which matches the getParcelableExtra read in
		// onCreate.
		intent.putExtra(KEY_CATE, (Parcelable) cate);
		intent.putExtra(KEY_MAX_COUNT, maxCount);
		intent.putExtra(KEY_FILTER, filter);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_local_image_activity);
		mCate = getIntent().getParcelableExtra(KEY_CATE);
		// With no limit given it is 0, and every attempt to select an image only shows the limit
		// toast.
		mMaxCount = getIntent().getIntExtra(KEY_MAX_COUNT, 0);
		SelectedFilter filter = (SelectedFilter) getIntent().getSerializableExtra(KEY_FILTER);

		findViewById(R.id.back_layout).setOnClickListener(this);
		mDoneView = (TextView) findViewById(R.id.selected_local_done);
		mDoneView.setOnClickListener(this);
		mEmptyView = (TextView) findViewById(R.id.selected_local_empty);
		ListView list = (ListView) findViewById(R.id.selected_local_list);
		mAdapter = new LocalItemListAdapter<PortraitWpBean>(this, PortraitWpBean.getMetaInfo(), mItems);
		mAdapter.setOnGridClickListener(this);
		list.setAdapter(mAdapter);
		// Shows zero picked out of the limit before any image has loaded.
		updateDone();

		// A missing filter falls back to one that accepts every decodable jpg or png.
		PortraitWpBean.getMetaInfo().loadLocalAllItems(this, filter == null ? SelectedFilter.getDefault() : filter,
				new LocalPage.LoadItemListener<PortraitWpBean>() {
					@Override
					public void startLoadItems() {
						mEmptyView.setText(R.string.loading);
						mEmptyView.setVisibility(View.VISIBLE);
					}

					@Override
					public void finishLoadItems(ArrayList<PortraitWpBean> items) {
						// Loading finishes later; a closing activity's views are left alone.
						if (isFinishing()) {
							return;
						}
						mItems.clear();
						mItems.addAll(items);
						mAdapter.notifyDataSetChanged();
						// The empty text switches from loading to "none" and stays visible only if
						// no image passed the filter.
						mEmptyView.setText(R.string.selected_local_image_none);
						mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}

	@Override
	public void onGridItemClicked(View gridItem, int position, long id) {
		PortraitWpBean item = mItems.get(position);
		// Unselecting always works; the limit is checked only when adding. Example: with a limit
		// of 3 and three picked, a tap on a fourth shows the toast and changes nothing, while a
		// tap on a picked one drops the count to 2.
		if (item.isSelected) {
			item.isSelected = false;
			mSelected.remove(item);
		} else if (mSelected.size() >= mMaxCount) {
			ToastUtil.showToast(this, getString(R.string.selected_local_image_max, mMaxCount));
			return;
		} else {
			item.isSelected = true;
			mSelected.add(item);
		}
		mAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		mDoneView.setText(getString(R.string.selected_local_image_done, mSelected.size(), mMaxCount));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else if (v.getId() == R.id.selected_local_done) {
			ArrayList<UploadBean> beans = new ArrayList<UploadBean>();
			for (PortraitWpBean item : mSelected) {
				UploadBean bean = new UploadBean();
				bean.cate = mCate;
				bean.filePath = item.filePath;
				beans.add(bean);
			}
			// The beans follow the order of the taps, not the grid's; Done with nothing picked
			// still returns success with an empty list.
			setResult(RESULT_SUCCESS_CODE, new Intent().putParcelableArrayListExtra(KEY_SELECTED_ITEMS, beans));
			finish();
		}
	}
}
