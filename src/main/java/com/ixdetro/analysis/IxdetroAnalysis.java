package com.ixdetro.analysis;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics: events, page visits, visits (app start, enter, leave, end) and widget
 * heart visits. Each call builds one record {"type", "name", "args", "uid", "net", "time", ...}
 * and hands it to AnalysisVisit.sendRequest, which sends it in the background.
 */
public class IxdetroAnalysis {

	/** The application context, kept for the calls that take none. */
	private static Context sContext;
	/** When the running visit started (initVisit), 0 when none runs. */
	private static long sVisitStart;

	/**
	 * Keeps the application context; events sent before any init carry no uid or net.
	 */
	public static void init(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext();
		}
	}

	/**
	 * Starts a visit: later visit records carry its duration so far.
	 */
	public static void initVisit(Context context) {
		init(context);
		sVisitStart = System.currentTimeMillis();
	}

	/**
	 * Sends the app-start visit with the app version and the device.
	 */
	public static void initApp(Context context) {
		init(context);
		JSONObject json = visit("app");
		try {
			json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		put(json, "model", Build.MODEL);
		put(json, "os", Build.VERSION.RELEASE);
		send(json);
	}

	/**
	 * The user entered the app (a screen resumed). A screen that is an AnalysisNameInterface and
	 * whose eventPage() is true also gets its page visit.
	 */
	public static void activateVisit(Context context) {
		init(context);
		send(visit("activate"));
		if (context instanceof AnalysisNameInterface && ((AnalysisNameInterface) context).eventPage()) {
			eventPage(context, ((AnalysisNameInterface) context).getURLs());
		}
	}

	/**
	 * The user left the app (a screen paused or the app quits).
	 */
	public static void onBackPressed(Context context) {
		init(context);
		send(visit("leave"));
	}

	/**
	 * Ends the visit.
	 */
	public static void destory(Context context) {
		init(context);
		send(visit("end"));
		sVisitStart = 0;
	}

	/**
	 * An event without extra data. url may be null.
	 */
	public static void event(String name, String url, String... args) {
		event(name, null, url, args);
	}

	/**
	 * An event; xd is extra data, e.g. a JSON text. xd and url may be null.
	 */
	public static void event(String name, String xd, String url, String... args) {
		JSONObject json = record(sContext, "event", name, args);
		put(json, "xd", xd);
		put(json, "url", url);
		send(json);
	}

	/**
	 * A page visit of the context's screen; urls is the page path, e.g. module, page, item id.
	 */
	public static void eventPage(Context context, String... urls) {
		init(context);
		send(record(context, "page", context.getClass().getSimpleName(), urls));
	}

	public static void sendHeartVisit(Context context, AnalysisVisit.HeartType type) {
		init(context);
		send(record(context, "heart", type.name()));
	}

	/**
	 * The common part of every record. args may be null or hold nulls.
	 */
	static JSONObject record(Context context, String type, String name, String... args) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		if (args != null) {
			for (String arg : args) {
				array.put(arg);
			}
		}
		put(json, "type", type);
		put(json, "name", name);
		put(json, "args", array);
		if (context != null) {
			put(json, "uid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			put(json, "net", AnalysisUtil.getNet(context));
		}
		put(json, "time", System.currentTimeMillis());
		return json;
	}

	static void send(JSONObject json) {
		AnalysisVisit.sendRequest(sContext, json);
	}

	private static JSONObject visit(String name) {
		JSONObject json = record(sContext, "visit", name);
		if (sVisitStart > 0) {
			put(json, "duration", System.currentTimeMillis() - sVisitStart);
		}
		return json;
	}

	/**
	 * JSONObject.put for values that cannot fail; a null value leaves the key out.
	 */
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
