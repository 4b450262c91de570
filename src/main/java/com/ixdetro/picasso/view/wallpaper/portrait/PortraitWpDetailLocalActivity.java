/*
 * Pages through the downloaded portrait wallpapers by filling in LocalDetailActivity's hooks: its
 * layout, pager id, a CENTER_CROP scale, PortraitWpBean's meta info and the delete prompt.
 * onItemClick routes the three buttons, either to setting the wallpaper, to the lock-screen
 * preview, or to deletion.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.view.common.LocalDetailActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.androidesk.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The downloaded portrait wallpapers, one per page from the tapped one: set one as the wallpaper
 * or the lock-screen wallpaper, or delete it.
 */
public class PortraitWpDetailLocalActivity extends LocalDetailActivity<PortraitWpBean> {

	/**
	 * The items and the start position go to the base class's launch, along with the listener told
	 * of a single delete.
	 */
	public static void launch(Activity activity, ArrayList<PortraitWpBean> items, int position,
			LocalPage.SingleDeleteListener listener) {
		launch(activity, PortraitWpDetailLocalActivity.class, items, position, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If super.onCreate has already finished the activity, the buttons are left unwired.
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.portrait_local_set_btn).setOnClickListener(this);
		findViewById(R.id.portrait_local_lock_btn).setOnClickListener(this);
		findViewById(R.id.portrait_local_delete_btn).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.portrait_wp_detail_local_activity;
	}

	@Override
	protected int getPagerId() {
		return R.id.portrait_local_pager;
	}

	@Override
	protected ImageView.ScaleType getScaleType() {
		// Fills the page with the image and crops whatever overflows.
		return ImageView.ScaleType.CENTER_CROP;
	}

	@Override
	protected ItemMetaInfo<PortraitWpBean> getMetaInfo() {
		return PortraitWpBean.getMetaInfo();
	}

	@Override
	protected int getDeleteMessage() {
		return R.string.wp_local_delete_confirm;
	}

	@Override
	protected void onItemClick(View v, PortraitWpBean item) {
		if (v.getId() == R.id.portrait_local_set_btn) {
			// The task gets the file path and WpDisplayUtil.isHuawei() as its third argument, and
			// runs on its own thread pool.
			new WpSetWallpaperTask(this, item.filePath, WpDisplayUtil.isHuawei())
					.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
		} else if (v.getId() == R.id.portrait_local_lock_btn) {
			// PortraitWpLockPreviewActivity reads the item back under "key" as a PortraitWpBean;
			// the Serializable cast picks the matching putExtra overload.
			startActivity(new Intent(this, PortraitWpLockPreviewActivity.class).putExtra("key", (Serializable) item));
		} else if (v.getId() == R.id.portrait_local_delete_btn) {
			// Deletion goes through the base class's confirmation rather than happening at once.
			confirmDelete();
		}
	}
}
