/*
 * Pages through downloaded avatars on top of LocalDetailActivity, which this class supplies with
 * its layout, pager id, scale type, item kind and delete message. Taps on the two buttons reach
 * onItemClick with the current item. The QQ button passes the item's saved file, and the delete
 * button asks for confirmation through the base class.
 */
package com.ixdetro.picasso.view.avatar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.view.common.LocalDetailActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloaded avatars, one per page from the tapped one: set one as the QQ avatar, or delete
 * it with its album entry.
 */
public class AvatarDetailLocalActivity extends LocalDetailActivity<AvatarBean> {

	public static void launch(Activity activity, ArrayList<AvatarBean> items, int position,
			LocalPage.SingleDeleteListener listener) {
		launch(activity, AvatarDetailLocalActivity.class, items, position, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base onCreate has already finished the activity, the buttons are left without
		// listeners.
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.avatar_local_qq_btn).setOnClickListener(this);
		findViewById(R.id.avatar_local_delete_btn).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.avatar_detail_local_activity;
	}

	@Override
	protected int getPagerId() {
		return R.id.avatar_local_pager;
	}

	@Override
	protected ImageView.ScaleType getScaleType() {
		// FIT_CENTER shows the whole square avatar inside the page without cropping.
		return ImageView.ScaleType.FIT_CENTER;
	}

	@Override
	protected ItemMetaInfo<AvatarBean> getMetaInfo() {
		return AvatarBean.getMetaInfo();
	}

	@Override
	protected int getDeleteMessage() {
		return R.string.avatar_local_delete_confirm;
	}

	@Override
	protected void onItemClick(View v, AvatarBean item) {
		if (v.getId() == R.id.avatar_local_qq_btn) {
			// The saved file is passed as it is; nothing is downloaded here.
			TencentUtils.getInstance().setAvatar(this, new File(item.filePath));
		} else if (v.getId() == R.id.avatar_local_delete_btn) {
			confirmDelete();
		}
	}
}
