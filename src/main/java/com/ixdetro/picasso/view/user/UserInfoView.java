/*
 * Shows the current user, or a login prompt when there is none, and routes its taps. It reads the
 * user from UserUtil when built, again each time it is attached to a window, and whenever one of
 * its two broadcasts arrives. The receiver is registered in onAttachedToWindow and removed in
 * onDetachedFromWindow, so it hears nothing while detached. Taps on the avatar, check-in and
 * uploads need a logged-in user; a tap on the name only opens the login.
 */
package com.ixdetro.picasso.view.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.ArrivalManager;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * The logged-in user at the top of the person tab: avatar (a tap changes it), name (a tap on a
 * device's user opens the QQ/WeChat/Weibo login), level and score, the daily check-in and the
 * user's uploads. It follows logins and avatar changes by itself while it is shown.
 */
public class UserInfoView extends LinearLayout implements View.OnClickListener {

	private ImageView mAvatarView;
	private TextView mNameView;
	private TextView mLevelView;
	private TextView mArrivalView;
	/**
	 * The user last given to setUser; onClick reads it.
	 */
	private UserBean mUser;

	/** A login (UPDATE_USER) or a new avatar (TakePicSelectDialog) changed the user */
	private final BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setUser(UserUtil.getInstance().getUser());
		}
	};

	public UserInfoView(Context context) {
		super(context);
		init();
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.user_info_view_content, this, true);
		mAvatarView = (ImageView) findViewById(R.id.user_info_avatar_iv);
		mNameView = (TextView) findViewById(R.id.user_info_name_tv);
		mLevelView = (TextView) findViewById(R.id.user_info_level_tv);
		mArrivalView = (TextView) findViewById(R.id.user_info_arrival_tv);
		mAvatarView.setOnClickListener(this);
		mNameView.setOnClickListener(this);
		mArrivalView.setOnClickListener(this);
		findViewById(R.id.user_info_upload_tv).setOnClickListener(this);
		// Fills the views before the view is attached.
		setUser(UserUtil.getInstance().getUser());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// One receiver, registered twice: with LocalBroadcastManager for the login action, and
		// with the Context for the avatar broadcast.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUserReceiver,
				new IntentFilter(UserUtil.ACTION_UPDATE_USER));
		getContext().registerReceiver(mUserReceiver, new IntentFilter(TakePicSelectDialog.User_Change_Avatar_BoardCast));
		// The user may have changed while the view was detached and heard no broadcasts.
		setUser(UserUtil.getInstance().getUser());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes both registrations made in onAttachedToWindow.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserReceiver);
		getContext().unregisterReceiver(mUserReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * null: nobody is logged in, the name asks to log in.
	 */
	public void setUser(UserBean user) {
		mUser = user;
		if (user == null) {
			// Clears the avatar and level so nothing of the last user remains.
			mAvatarView.setImageDrawable(null);
			mNameView.setText(R.string.user_info_login);
			mLevelView.setText("");
			mArrivalView.setText(R.string.user_arrival);
			return;
		}
		GlideUtil.loadImage(getContext(), user.avatar, mAvatarView);
		// An empty open marks a user bound to no social account; the name then shows inside the
		// user_info_bind text.
		mNameView.setText(TextUtils.isEmpty(user.open) ? getContext().getString(R.string.user_info_bind, user.name) : user.name);
		mLevelView.setText(getContext().getString(R.string.user_level_score, user.level, user.score));
		// The check-in text depends on whether today's check-in is done.
		mArrivalView.setText(ArrivalManager.isArrivaledToday(getContext()) ? R.string.arrival_today_text : R.string.user_arrival);
	}

	public void setArrivalText(String text) {
		mArrivalView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// A name tap needs no login: with nobody or a device's user it opens the login, and on a
		// social account's name it does nothing.
		if (v == mNameView) {
			// a device's user becomes a QQ, WeChat or Weibo account
			if (mUser == null || TextUtils.isEmpty(mUser.open)) {
				UserLoginActivity.launch(getContext());
			}
			return;
		}
		// Every other tap needs a logged-in user; the tap stops when checkIsLogin says no.
		if (!UserUtil.checkIsLogin(getContext(), R.string.user_info_login)) {
			return;
		}
		if (v == mAvatarView) {
			Intent intent = new Intent(getContext(), TakePicSelectDialog.class);
			// The picker gets the user's id and is told to show its title.
			intent.putExtra("UserId", mUser.id);
			intent.putExtra("show_title", true);
			getContext().startActivity(intent);
		} else if (v == mArrivalView) {
			// A second check-in on the same day only shows a toast.
			if (ArrivalManager.isArrivaledToday(getContext())) {
				ToastUtil.showToast(getContext(), R.string.arrivaled_today);
			} else {
				ArrivalManager.arrival(this, this);
			}
		} else if (v.getId() == R.id.user_info_upload_tv) {
			UserUploadActivity.launch(getContext(), mUser);
		}
	}
}
