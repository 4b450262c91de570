package com.ixdetro.picasso.util.screenlocker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ZipUtil;
import com.androidesk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen locker's steps: turning it on and off, applying a theme, its clock and weather, and
 * the home screen's guide to turn it on.
 */
public class SlUtil {

	private static final String KEY_APPLY_GUIDE_SHOWN = "sl_first_apply_guide_shown";

	/**
	 * Turns the locker on or off: keeps the choice, starts or stops its service and tells the
	 * SlLockerSwitchListeners.
	 */
	public static void setLockerEnabled(Context context, boolean enabled) {
		SlPrefs.setLockerEnabled(context, enabled);
		if (enabled) {
			SlService.start(context);
		} else {
			SlService.stop(context);
		}
		SlLockerSwitchListener.notifySwitch(enabled);
	}

	/**
	 * Applies a theme whose package is downloaded: unpacks it beside the package and turns the
	 * locker on. False when the package can't be unpacked.
	 */
	public static boolean applyLocker(Context context, SlBean item) {
		File dir = getLockerDir(item.id);
		try {
			FileUtil.deleteDir(dir);
			ZipUtil.unZip(item.getDownLoadFile().getAbsolutePath(), dir.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		SlPrefs.setLockerId(context, item.id);
		setLockerEnabled(context, true);
		return true;
	}

	/** Where a theme's package is unpacked: a folder named by its id beside the package */
	private static File getLockerDir(String id) {
		SlBean item = new SlBean();
		item.id = id;
		return new File(item.getDownLoadFile().getParentFile(), id);
	}

	/**
	 * The applied theme's picture: the first image (by name) in its package; null for none.
	 */
	public static File getLockerImage(Context context) {
		String id = SlPrefs.getLockerId(context);
		File[] files = TextUtils.isEmpty(id) ? null : getLockerDir(id).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Shows the time (13:05) and the date (6月1日 星期六) as the locker does.
	 */
	public static void showTime(TextView time, TextView date) {
		Date now = new Date();
		time.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(now));
		date.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now));
	}

	/**
	 * Shows today's weather of the locker's city (SlPrefs.getWeatherAreaId) from the weather
	 * service: {"c":{"c3":city},"f":{"f1":[{"fa":day weather,"fb":night weather,"fc":day
	 * temperature,"fd":night temperature},...]}}. Nothing is shown when it can't be had.
	 */
	public static void loadWeather(Context context, final TextView text, final ImageView icon) {
		String url = WeatherUtil.getFinalUrl(SlPrefs.getWeatherAreaId(context), "forecast_v");
		if (url == null) {
			return;
		}
		HttpClientSingleton.getInstance().get(context, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					JSONArray days = json.getJSONObject("f").getJSONArray("f1");
					JSONObject today = days.getJSONObject(0);
					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					boolean isNight = hour >= 18 || hour < 6;
					String weather = today.optString(isNight ? "fb" : "fa");
					String temperature = today.optString(isNight ? "fd" : "fc");
					String city = json.optJSONObject("c") == null ? "" : json.getJSONObject("c").optString("c3");
					icon.setImageResource(WeatherUtil.getWeatherTypeResId(weather, isNight));
					text.setText(city + " " + weather + " " + temperature + "°");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On the home screen: when a theme was applied but the locker is off, asks once whether to
	 * turn it on.
	 */
	public static void openFisrtApplyLockGuide(final Activity activity) {
		if (SlPrefs.isLockerEnabled(activity) || TextUtils.isEmpty(SlPrefs.getLockerId(activity))
				|| PrefUtil.getBoolean(activity, KEY_APPLY_GUIDE_SHOWN, false)) {
			return;
		}
		PrefUtil.putBoolean(activity, KEY_APPLY_GUIDE_SHOWN, true);
		new CustomAlertDialog.Builder(activity)
				.setTitle(R.string.notice)
				.setMessage(R.string.sl_apply_guide_msg)
				.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setLockerEnabled(activity, true);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
