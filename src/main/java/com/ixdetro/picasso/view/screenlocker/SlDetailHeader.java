package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.DeviceUtil;
import com.androidesk.R;

/**
 * The top of a locker theme's detail page: the theme's picture with the locker's clock over it,
 * running while the page is the one shown, then the favourite switch and the comment entry as a
 * portrait wallpaper's.
 */
public class SlDetailHeader extends PortraitWpDetailHeader {

	private View mClock;
	private boolean mUserVisible;
	private boolean mRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			SlUtil.showTime((TextView) mClock.findViewById(R.id.sl_time), (TextView) mClock.findViewById(R.id.sl_date));
			postDelayed(this, 1000);
		}
	};

	public SlDetailHeader(Context context) {
		super(context);
	}

	public SlDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the picture and the clock share a frame
		View image = findViewById(R.id.wp_header_img);
		int index = indexOfChild(image);
		removeView(image);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(image);
		mClock = LayoutInflater.from(getContext()).inflate(R.layout.sl_clock, frame, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
		lp.topMargin = DeviceUtil.dip2px(getContext(), 48);
		frame.addView(mClock, lp);
		addView(frame, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void init(SlBean item, DetailPage<SlBean> page) {
		showItem(item, item.imageURL, null, DeviceUtil.getDisplayH(getContext()) * 3 / 4);
		SlUtil.showTime((TextView) mClock.findViewById(R.id.sl_time), (TextView) mClock.findViewById(R.id.sl_date));
	}

	/**
	 * Whether the page is the one the user sees: the clock runs only then.
	 */
	public void setUserVisible(boolean visible) {
		mUserVisible = visible;
		if (visible) {
			updateData();
		} else {
			stop();
		}
	}

	/** Starts the clock, if the page is shown. */
	public void updateData() {
		if (mUserVisible && !mRunning) {
			mRunning = true;
			post(mTick);
		}
	}

	/** Stops the clock. */
	public void stop() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
