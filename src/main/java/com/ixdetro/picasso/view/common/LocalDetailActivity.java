package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.util.ArrayList;

/**
 * Downloaded items of one kind, one per page from the tapped one, each with its own buttons and a
 * delete (the local page hears the position deleted). The avatars' and the portrait wallpapers'
 * local screens.
 */
public abstract class LocalDetailActivity<T extends EntityItemBean> extends GeneralActivity implements View.OnClickListener {

	private static final String KEY_POSITION = "position";

	/** Handed over by launch: the items and the listener can't travel in an Intent whole. */
	private static ArrayList<? extends EntityItemBean> sItems;
	private static LocalPage.SingleDeleteListener sDeleteListener;

	/** The local page's list, and the copy shown here */
	private ArrayList<T> mSourceItems;
	private ArrayList<T> mItems;
	private LocalPage.SingleDeleteListener mDeleteListener;
	private ViewPager mPager;

	protected static void launch(Activity activity, Class<? extends LocalDetailActivity<?>> cls,
			ArrayList<? extends EntityItemBean> items, int position, LocalPage.SingleDeleteListener listener) {
		sItems = items;
		sDeleteListener = listener;
		activity.startActivity(new Intent(activity, cls).putExtra(KEY_POSITION, position));
	}

	/** The screen's layout: a pager with the given id, and the buttons */
	protected abstract int getLayoutId();

	protected abstract int getPagerId();

	protected abstract ImageView.ScaleType getScaleType();

	protected abstract ItemMetaInfo<T> getMetaInfo();

	/** The delete's question */
	protected abstract int getDeleteMessage();

	/** A button tapped on the shown item */
	protected abstract void onItemClick(View v, T item);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sItems == null) {
			finish();
			return;
		}
		// A copy, so deleting here leaves the local page's own list alone.
		mSourceItems = (ArrayList<T>) sItems;
		mItems = new ArrayList<T>(mSourceItems);
		mDeleteListener = sDeleteListener;
		setContentView(getLayoutId());
		mPager = (ViewPager) findViewById(getPagerId());
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(getScaleType());
				GlideUtil.loadImage(container.getContext(), mItems.get(position).filePath, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		mPager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
	}

	@Override
	public void onClick(View v) {
		if (!mItems.isEmpty()) {
			onItemClick(v, mItems.get(mPager.getCurrentItem()));
		}
	}

	protected void confirmDelete() {
		final int position = mPager.getCurrentItem();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(getDeleteMessage());
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delete(position);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Deletes the file and its record; the page goes, and the screen closes with the last one.
	 * The listener hears the item's position in the local page's list.
	 */
	private void delete(int position) {
		final T item = mItems.get(position);
		ArrayList<T> selected = new ArrayList<T>();
		selected.add(item);
		getMetaInfo().deleteLocalItems(this, new ArrayList<T>(mItems), selected,
				new LocalPage.DeleteListener() {
					@Override
					public void deleteFinish() {
						mItems.remove(item);
						if (mDeleteListener != null) {
							mDeleteListener.deleteFinish(mSourceItems.indexOf(item));
						}
						if (mItems.isEmpty()) {
							finish();
						} else {
							mPager.getAdapter().notifyDataSetChanged();
						}
					}
				});
	}
}
