package com.ixdetro.picasso.view.wallpaper.portrait;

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
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The downloaded portrait wallpapers, one per page from the tapped one: set one as the wallpaper
 * or the lock-screen wallpaper, or delete it (the local page hears the position deleted).
 */
public class PortraitWpDetailLocalActivity extends GeneralActivity implements View.OnClickListener {

	private static final String KEY_POSITION = "position";

	/** Handed over by launch: the items and the listener can't travel in an Intent whole. */
	private static ArrayList<PortraitWpBean> sItems;
	private static LocalPage.SingleDeleteListener sDeleteListener;

	/** The local page's list, and the copy shown here */
	private ArrayList<PortraitWpBean> mSourceItems;
	private ArrayList<PortraitWpBean> mItems;
	private LocalPage.SingleDeleteListener mDeleteListener;
	private ViewPager mPager;

	public static void launch(Activity activity, ArrayList<PortraitWpBean> items, int position,
			LocalPage.SingleDeleteListener listener) {
		sItems = items;
		sDeleteListener = listener;
		activity.startActivity(new Intent(activity, PortraitWpDetailLocalActivity.class).putExtra(KEY_POSITION, position));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sItems == null) {
			finish();
			return;
		}
		// A copy, so deleting here leaves the local page's own list alone.
		mSourceItems = sItems;
		mItems = new ArrayList<PortraitWpBean>(sItems);
		mDeleteListener = sDeleteListener;
		setContentView(R.layout.portrait_wp_detail_local_activity);
		mPager = (ViewPager) findViewById(R.id.portrait_local_pager);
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
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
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
		findViewById(R.id.portrait_local_set_btn).setOnClickListener(this);
		findViewById(R.id.portrait_local_lock_btn).setOnClickListener(this);
		findViewById(R.id.portrait_local_delete_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mItems.isEmpty()) {
			return;
		}
		PortraitWpBean item = mItems.get(mPager.getCurrentItem());
		if (v.getId() == R.id.portrait_local_set_btn) {
			new WpSetWallpaperTask(this, item.filePath, WpDisplayUtil.isHuawei())
					.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
		} else if (v.getId() == R.id.portrait_local_lock_btn) {
			startActivity(new Intent(this, PortraitWpLockPreviewActivity.class).putExtra("key", (Serializable) item));
		} else if (v.getId() == R.id.portrait_local_delete_btn) {
			confirmDelete(mPager.getCurrentItem());
		}
	}

	private void confirmDelete(final int position) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(R.string.wp_local_delete_confirm);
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
	private void delete(final int position) {
		final PortraitWpBean item = mItems.get(position);
		ArrayList<PortraitWpBean> selected = new ArrayList<PortraitWpBean>();
		selected.add(item);
		PortraitWpBean.getMetaInfo().deleteLocalItems(this, new ArrayList<PortraitWpBean>(mItems), selected,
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
