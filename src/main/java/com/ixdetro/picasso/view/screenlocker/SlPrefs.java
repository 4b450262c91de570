package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

/**
 * The screen locker's settings.
 */
public class SlPrefs {

	private static final String KEY_ENABLED = "sl_locker_enabled";
	private static final String KEY_LOCKER_ID = "sl_locker_id";
	private static final String KEY_NOTIFICATION_PKGS = "sl_notification_pkgs";
	private static final String KEY_SHORTCUT_APPS = "sl_shortcut_apps";
	private static final String KEY_SHORTCUT_APPS_CHANGED = "sl_shortcut_apps_changed";
	private static final String KEY_WEATHER_AREA = "sl_weather_area";
	/** The weather service's area id of Beijing, the city shown until another is set */
	private static final String DEFAULT_WEATHER_AREA = "101010100";

	/** Whether the locker shows when the screen goes off */
	public static boolean isLockerEnabled(Context context) {
		return PrefUtil.getBoolean(context, KEY_ENABLED, false);
	}

	public static void setLockerEnabled(Context context, boolean enabled) {
		PrefUtil.putBoolean(context, KEY_ENABLED, enabled);
	}

	/** The id of the locker theme applied; "" for none */
	public static String getLockerId(Context context) {
		return PrefUtil.getString(context, KEY_LOCKER_ID, "");
	}

	public static void setLockerId(Context context, String id) {
		PrefUtil.putString(context, KEY_LOCKER_ID, id);
	}

	/** The packages whose notifications the locker shows, as a JSON array; null when never set */
	public static String getNotificationPkgList(Context context) {
		return PrefUtil.getString(context, KEY_NOTIFICATION_PKGS, null);
	}

	public static void setNotificationPkgList(Context context, String pkgs) {
		PrefUtil.putString(context, KEY_NOTIFICATION_PKGS, pkgs);
	}

	/** The locker's shortcut apps as AppItem writes them (a JSON array); "" when never set */
	public static String getShortcutAppList(Context context) {
		return PrefUtil.getString(context, KEY_SHORTCUT_APPS, "");
	}

	public static void setShortcutAppList(Context context, String apps) {
		PrefUtil.putString(context, KEY_SHORTCUT_APPS, apps);
	}

	/** Whether the shortcut apps changed since the locker last read them */
	public static boolean isShortcutAppListChanged(Context context) {
		return PrefUtil.getBoolean(context, KEY_SHORTCUT_APPS_CHANGED, true);
	}

	public static void setShortcutAppListChanged(Context context, boolean changed) {
		PrefUtil.putBoolean(context, KEY_SHORTCUT_APPS_CHANGED, changed);
	}

	/** The weather service's id of the city whose weather the locker shows */
	public static String getWeatherAreaId(Context context) {
		return PrefUtil.getString(context, KEY_WEATHER_AREA, DEFAULT_WEATHER_AREA);
	}

	public static void setWeatherAreaId(Context context, String areaId) {
		PrefUtil.putString(context, KEY_WEATHER_AREA, areaId);
	}
}
