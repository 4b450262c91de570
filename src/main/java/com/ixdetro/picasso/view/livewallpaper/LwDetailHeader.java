package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.androidesk.R;

/**
 * The top of a live wallpaper's detail page: the wallpaper's picture, the favourite switch and
 * the comment entry as a portrait wallpaper's, and while the page is the one shown, the
 * wallpaper's preview video playing in the picture's place (muted with the live wallpaper
 * sound setting off). A tap on the picture or the video asks the page to preview the wallpaper.
 */
public class LwDetailHeader extends PortraitWpDetailHeader {

	public interface OnLwHeaderClickListener {
		void onLwHeaderClick(View view);
	}

	private LwBean mItem;
	private OnLwHeaderClickListener mLwHeaderClickListener;
	private View mImageView;
	private VideoView mVideoView;
	private boolean mUserVisible;

	public LwDetailHeader(Context context) {
		super(context);
	}

	public LwDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = findViewById(R.id.wp_header_img);
		mVideoView = new VideoView(getContext());
		mVideoView.setVisibility(View.GONE);
		mVideoView.setOnClickListener(this);
		addView(mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				if (PrefUtil.getBoolean(getContext(), "IsMuted", false)) {
					mp.setVolume(0, 0);
				}
			}
		});
		// A preview that can't be played leaves the picture shown, without the system's error box.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				return true;
			}
		});
	}

	public void init(LwBean item, DetailPage<LwBean> page) {
		mItem = item;
		int height = DeviceUtil.getDisplayH(getContext()) * 3 / 4;
		showItem(item, item.imageURL, item.adBean, height);
		mVideoView.getLayoutParams().height = height;
	}

	public void setLwHeaderClickListener(OnLwHeaderClickListener listener) {
		mLwHeaderClickListener = listener;
	}

	/**
	 * Whether the page is the one the user sees: the preview plays only then.
	 */
	public void setUserVisible(boolean visible) {
		mUserVisible = visible;
		if (visible) {
			updateData();
		} else {
			stop();
		}
	}

	/**
	 * Plays the preview video, if the wallpaper has one and the page is shown.
	 */
	public void updateData() {
		if (mItem == null || !mUserVisible || TextUtils.isEmpty(mItem.mp4URL) || mVideoView.isPlaying()) {
			return;
		}
		mImageView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setVideoURI(Uri.parse(mItem.mp4URL));
		mVideoView.start();
	}

	/**
	 * Stops the preview and shows the picture again.
	 */
	public void stop() {
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView || v == mVideoView) {
			if (mLwHeaderClickListener != null) {
				mLwHeaderClickListener.onLwHeaderClick(v);
			}
		} else {
			super.onClick(v);
		}
	}
}
