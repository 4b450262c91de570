/*
 * Shows a full-screen overlay window as a lock screen each time the screen goes off while the
 * locker is enabled. onCreate registers one receiver for screen-off and the minute tick:
 * screen-off builds the overlay through showLocker, and each tick refreshes the overlay's time
 * while it is shown. mLockView is the only record of the overlay. showLocker does nothing while it
 * is set, and hideLocker clears it when the overlay is removed by an upward swipe, a shortcut tap
 * or onDestroy. start and stop are the entry points, and onStartCommand stops the service again
 * when the locker is off.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.io.File;
import java.util.List;

/**
 * The screen locker: while it is on, each time the screen goes off it lays the applied theme's
 * picture over the screen, with the time, the weather and the shortcut apps. Swiping up unlocks;
 * a shortcut unlocks and opens its app.
 */
public class SlService extends Service {

	private static final String tag = "SlService";

	private WindowManager mWindowManager;
	private View mLockView;
	private TextView mTime, mDate;
	/**
	 * Shortcut apps cached between overlays; null until the first overlay is built.
	 */
	private List<AppItem> mApps;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only other registered action is ACTION_TIME_TICK, which arrives once a minute
			// and only updates a shown overlay.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				showLocker();
			} else if (mLockView != null) {
				SlUtil.showTime(mTime, mDate);
			}
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, SlService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, SlService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the locker is off ends the service at once. When the locker is on,
		// START_STICKY asks the system to recreate the service after it is killed.
		if (!SlPrefs.isLockerEnabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The receiver goes first so no screen-off can rebuild the overlay while it is being
		// removed.
		unregisterReceiver(mReceiver);
		hideLocker();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showLocker() {
		// A second screen-off while the overlay is up keeps the existing overlay instead of
		// stacking another.
		if (mLockView != null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.sl_locker, null);
		mTime = (TextView) view.findViewById(R.id.sl_time);
		mDate = (TextView) view.findViewById(R.id.sl_date);
		SlUtil.showTime(mTime, mDate);
		File image = SlUtil.getLockerImage(this);
		// Without a theme picture, the background stays as the layout defines it.
		if (image != null) {
			GlideUtil.loadImage(this, image.getAbsolutePath(), (ImageView) view.findViewById(R.id.sl_locker_bg));
		}
		SlUtil.loadWeather(this, (TextView) view.findViewById(R.id.sl_weather_text),
				(ImageView) view.findViewById(R.id.sl_weather_icon));
		addShortcuts((LinearLayout) view.findViewById(R.id.sl_shortcuts));
		view.setOnTouchListener(new UnlockTouchListener());

		// Android O and later require TYPE_APPLICATION_OVERLAY, and older releases use TYPE_PHONE.
		// FLAG_SHOW_WHEN_LOCKED lets the window sit above the system keyguard.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.OPAQUE);
		try {
			mWindowManager.addView(view, params);
			// mLockView is set only after addView succeeds, so a refused window leaves it null and
			// the next screen-off tries again.
			mLockView = view;
		} catch (Exception e) {
			// without the grant to draw over other apps there is no locker (SlinitSettingActivity asks for it)
			LogUtil.e(tag, "showLocker " + e);
		}
	}

	private void hideLocker() {
		if (mLockView != null) {
			mWindowManager.removeView(mLockView);
			mLockView = null;
		}
	}

	/**
	 * The shortcut apps, read again only after they changed.
	 */
	private void addShortcuts(LinearLayout layout) {
		// The list is read again only on the first build or after the changed flag is set.
		// Clearing the flag lets later overlays reuse the cache.
		if (mApps == null || SlPrefs.isShortcutAppListChanged(this)) {
			mApps = AppItem.readJsonUnfiltered(this);
			SlPrefs.setShortcutAppListChanged(this, false);
		}
		// Icons are 48dp with a quarter of that on each side; at a density of 2 that is 96 px
		// icons with 24 px margins.
		int size = DeviceUtil.dip2px(this, 48);
		for (final AppItem app : mApps) {
			ImageView icon = new ImageView(this);
			icon.setImageDrawable(app.getIcon());
			icon.setContentDescription(app.getName());
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The overlay is removed before the app is launched, so the app is not hidden
					// under it.
					hideLocker();
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setComponent(new ComponentName(app.getPkgName(), app.getActivityName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 4;
			layout.addView(icon, lp);
		}
	}

	/**
	 * Unlocks when a finger goes up a quarter of the screen.
	 */
	private class UnlockTouchListener implements View.OnTouchListener {
		private float mDownY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The finger's starting height is kept in screen coordinates, so it compares with the
			// raw height at lift-off.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDownY = event.getRawY();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& mDownY - event.getRawY() > ((ViewGroup) v).getHeight() / 4f) {
				hideLocker();
			}
			// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP;
			// it also keeps touches from reaching anything under the overlay.
			return true;
		}
	}
}
