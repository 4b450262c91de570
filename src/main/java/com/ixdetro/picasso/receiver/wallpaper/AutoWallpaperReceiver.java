/*
 * Runs periodic automatic wallpaper changes, driven by broadcasts and a repeating alarm. On boot
 * it re-arms the alarm if auto change is on. On any other broadcast, including the alarm's own, it
 * picks a random wallpaper either from the local wallpaper directories or from paths stored in the
 * auto-change database, then re-arms the alarm; when auto change is off it cancels the alarm
 * instead. The interval comes from a frequency index preference into a string-array resource whose
 * entries are minutes. setAlarm and cancleAlarm build the same PendingIntent, so a cancel matches
 * the alarm that was set.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.task.wallpaper.WpRandomSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AutoWallpaperReceiver extends BroadcastReceiver {

	public final String tag = AutoWallpaperReceiver.class.getSimpleName();
	private Context context = null;

	/**
	 * Reads the saved frequency index (default 3) and parses that array entry as minutes; an index
	 * outside the array throws.
	 */
	public static double getChangeImageTime(Context context) {
    	String[] changeValues = context.getResources().getStringArray(R.array.auto_change_frequency_value);
    	
    	int index = PrefUtil.getInt(context, "WP_FREQUENCY_CHANGED", 3);
    	
    	return Double.parseDouble(changeValues[index]);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// After onAutoChanged this broadcast is not done: its action is not boot completion, so it
		// also falls into the change-wallpaper branch below.
		if (action != null && action.equals("com.ixdetro.widget.onekey.auto.change")) {
			int source = intent.getIntExtra("source", -1);
			onAutoChanged(context, source);
		}
		
		boolean state = PrefUtil.getBoolean(context, "WP_AUTO_CHANGED", false);
		final String[] changeValues = context.getResources().getStringArray(R.array.auto_change_frequency_value);
		// These are read outside the try, but the parse of changeValues[index] happens inside it,
		// so a bad entry is only printed.
		int index = PrefUtil.getInt(context, "WP_FREQUENCY_CHANGED", 3);

		Cursor cursor = null;
		try {
			if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
				if (state) {
					setAlarm(context, Double.parseDouble(changeValues[index]));
					LogUtil.i(this, "onReceive", "auto wallpaper started: every " + changeValues[index] + " minutes");
				} else {
					LogUtil.i(this, "onReceive", "auto wallpaper not enabled");
				}
			} else {		
				if (state) {
					boolean nightMode = PrefUtil.getBoolean(context, "NIGHT_MODE", false);
					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					// Between 2:00 and 5:59 no wallpaper is changed and the alarm is not re-armed,
					// but the repeating alarm set earlier keeps firing.
					if (nightMode && hour >=2 && hour < 6) {
						LogUtil.w(this, "onReceive", "night mode on and it's idle time.");
					} else {
						LogUtil.i(this, "onReceive", "start");
						
						boolean auto_wpcustom = PrefUtil.getBoolean(context, "AUTO_WALLPAPERS_CUSTOM", false);
						
						// Without the custom list, candidates are every entry of the internal and
						// external local wallpaper directories.
						if (!auto_wpcustom) {
							ArrayList<File> files = new ArrayList<File>();
							// a directory that is missing or unreadable lists nothing (null)
							File[] localWps = new File(Const.Dir.getLocalWp()).listFiles();
							if (localWps != null) {
								files.addAll(Arrays.asList(localWps));
							}
							String exteranlLocalWp = Const.Dir.getExteranlLocalWp(context);
							if (!TextUtils.isEmpty(exteranlLocalWp)) {
								File[] exteranlWps = new File(exteranlLocalWp).listFiles();
								if (exteranlWps != null) {
									files.addAll(Arrays.asList(exteranlWps));
								}
							}
							
							Object [] objs = files.toArray();
							WpRandomSetWallpaperTask task = new WpRandomSetWallpaperTask(context, objs);
							task.start();
						} else {
							ArrayList<String> objs = new ArrayList<String>();
							
							cursor = WpAutoChangeDbAdapter.getInstance().findAll(context);
							
							// On an empty cursor isAfterLast is already true, so the loop is
							// skipped and the task gets an empty array.
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								
								String path = cursor.getString(cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH));
								if (!TextUtils.isEmpty(path)) {
									File file = new File(path);
									LogUtil.i(tag, "path = " + path);
									// Stored paths whose files no longer exist are dropped from
									// the candidates.
									if (file.exists()) {
										objs.add(path);
									}
								}
								
								cursor.moveToNext();
							}
							WpRandomSetWallpaperTask task = new WpRandomSetWallpaperTask(context, objs.toArray());
							task.start();
						}
						// Re-arming restarts the schedule, so the next change is one full interval
						// after this one.
						setAlarm(context, Double.parseDouble(changeValues[index]));
					}
				} else {
					cancleAlarm(context);
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a number format error or a null cursor, is printed and the
			// broadcast is dropped.
			e.printStackTrace();
		} finally {
			// The cursor is still null on the local-directory path; it is set only when the
			// database is read.
			CtxUtil.closeDBCursor(cursor);
		}
	}

	public static void setAlarm(Context context, double m) {
		// Request code 0 and an explicit intent with no action; cancleAlarm builds the same pair
		// so AlarmManager can match it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, AutoWallpaperReceiver.class), 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		long firstime = SystemClock.elapsedRealtime();
		// Minutes to milliseconds, e.g. m = 0.5 gives 30 seconds and 30000 ms; m must stay under
		// about 35791 minutes for intervalMs to fit an int.
		int seconds = (int) (m * 60);//seconds per change
		int intervalMs = seconds * 1000;

		// ELAPSED_REALTIME does not wake the device; the first trigger comes one interval from
		// now, then every interval.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime + intervalMs, intervalMs , sender);
	}

	public static void cancleAlarm(Context context) {
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, AutoWallpaperReceiver.class), 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		am.cancel(sender);
	}
	
	private void onAutoChanged(Context context, int source) {
		// Only source 2 is handled: it refreshes the auto-change status from the current
		// preference and whether wallpapers exist.
		switch(source) {
		case 2:
			boolean state = PrefUtil.getBoolean(context, "WP_AUTO_CHANGED", false);
			boolean exist = WpWallpaperUtil.isExistWallpapers(context);
			WpAutoChangeConfigFragment.changeAutoChangeStatus(context, state, exist, false);
			break;
		}
	}
}
