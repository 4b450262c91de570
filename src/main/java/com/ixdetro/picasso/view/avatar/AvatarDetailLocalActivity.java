package com.ixdetro.picasso.view.avatar;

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
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloaded avatars, one per page from the tapped one: set one as the QQ avatar, or delete
 * it (the local page hears the position deleted).
 */
public class AvatarDetailLocalActivity extends GeneralActivity implements View.OnClickListener {

	private static final String KEY_POSITION = "position";

	/** Handed over by launch: the items and the listener can't travel in an Intent whole. */
	private static ArrayList<AvatarBean> sItems;
	private static LocalPage.SingleDeleteListener sDeleteListener;

	/** The local page's list, and the copy shown here */
	private ArrayList<AvatarBean> mSourceItems;
	private ArrayList<AvatarBean> mItems;
	private LocalPage.SingleDeleteListener mDeleteListener;
	private ViewPager mPager;

	public static void launch(Activity activity, ArrayList<AvatarBean> items, int position,
			LocalPage.SingleDeleteListener listener) {
		sItems = items;
		sDeleteListener = listener;
		activity.startActivity(new Intent(activity, AvatarDetailLocalActivity.class).putExtra(KEY_POSITION, position));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sItems == null) {
			finish();
			return;
		}
		mSourceItems = sItems;
		mItems = new ArrayList<AvatarBean>(sItems);
		mDeleteListener = sDeleteListener;
		setContentView(R.layout.avatar_detail_local_activity);
		mPager = (ViewPager) findViewById(R.id.avatar_local_pager);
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
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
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
		findViewById(R.id.avatar_local_qq_btn).setOnClickListener(this);
		findViewById(R.id.avatar_local_delete_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mItems.isEmpty()) {
			return;
		}
		if (v.getId() == R.id.avatar_local_qq_btn) {
			TencentUtils.getInstance().setAvatar(this, new File(mItems.get(mPager.getCurrentItem()).filePath));
		} else if (v.getId() == R.id.avatar_local_delete_btn) {
			confirmDelete(mPager.getCurrentItem());
		}
	}

	private void confirmDelete(final int position) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(R.string.avatar_local_delete_confirm);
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
	 * Deletes the file and its album entry; the page goes, and the screen closes with the last
	 * one. The listener hears the item's position in the local page's list.
	 */
	private void delete(int position) {
		final AvatarBean item = mItems.get(position);
		ArrayList<AvatarBean> selected = new ArrayList<AvatarBean>();
		selected.add(item);
		AvatarBean.getMetaInfo().deleteLocalItems(this, new ArrayList<AvatarBean>(mItems), selected,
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
