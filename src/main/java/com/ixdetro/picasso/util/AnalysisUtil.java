/*
 * Wraps the IxdetroAnalysis calls in static methods and adds some local logic on top. It limits
 * heartbeat visits to one per day for each preference key, using a stored timestamp. It replays
 * heartbeat payloads that were saved but not sent. It reports HTTP failures on a background
 * thread, after gathering network and DNS details.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ixdetro.analysis.IxdetroAnalysis;
import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Static front for IxdetroAnalysis. Most methods only forward their arguments.
 */
public class AnalysisUtil {
	public static void init(Context context) {
		IxdetroAnalysis.init(context);
	}

	public static void initVisit(Context context) {
		IxdetroAnalysis.initVisit(context);
	}

	public static void initApp(Context context) {
		IxdetroAnalysis.initApp(context);
	}

	public static void destory(Context context) {
		IxdetroAnalysis.destory(context);
	}

	public static void activateVisit(Context context) {
		IxdetroAnalysis.activateVisit(context);
	}

	public static void eventPage(Context context, String... params) {
		IxdetroAnalysis.eventPage(context, params);
	}

	public static void eventHasEventURL(String eventPath, String eventURL,
			String... params) {
		IxdetroAnalysis.event(eventPath, eventURL, params);
	}

	public static void event(String eventPath, String... params) {
		IxdetroAnalysis.event(eventPath, null, params);
	}

	public static void eventHasXd(String eventPath, String eventXd,
			String eventURL, String... params) {
		IxdetroAnalysis.event(eventPath, eventXd, eventURL, params);
	}

	/**
	 * isLike true records an "unlike" event and false records a "like" event; the id and both
	 * category strings go along as event params.
	 */
	public static void eventLike(boolean isLike, String wpId, String category,
			String s_category) {
		if (isLike) {
			event("unlike", wpId, category, s_category);
		} else {
			event("like", wpId, category, s_category);
		}
	}

	public static void onBackPressed(Context context) {
		IxdetroAnalysis.onBackPressed(context);
	}

	/**
	 * 发送心跳访问
	 */
	public static void sendHeartVisit(Context context, AnalysisVisit.HeartType type, String tag) {
		// The last send time is stored under the caller's tag, so each tag has its own daily
		// limit. A missing value reads as 0, which means the first call always sends. Example:
		// last sent at 10:00, now 09:00 the next day; that is 23 hours, less than DAY_IN_MILLIS,
		// so nothing is sent. The timestamp is written only after a send.
		try {
			long currentTime = System.currentTimeMillis();
			long lastHeartTime = PrefUtil.getLong(context, tag, 0);
			long delta_time = currentTime - lastHeartTime;
			if (delta_time >= DateUtils.DAY_IN_MILLIS) {
				IxdetroAnalysis.sendHeartVisit(context, type);
				PrefUtil.putLong(context, tag, currentTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重发未发送的心跳访问
	 */
	public static void resendLastHeartVisit(final Context context) {
		try {
			LogUtil.e(context, "sendHeartVisit", "resend yes");
			String s_no_send_msg = PrefUtil.getString(context,
					"nosend_heart_msg", "");
			if (!TextUtils.isEmpty(s_no_send_msg)) {
				LogUtil.e(context, "sendRequest", "nosend msg=" + s_no_send_msg);
				// Pending payloads are JSON objects joined by '|'. Each one gets the current "net"
				// value before it is sent again.
				String[] no_send_arr = s_no_send_msg.split("\\|");
				LogUtil.e(context, "sendRequest",
						"nosend msg list=" + no_send_arr.toString());
				if (no_send_arr != null) {
					for (String s_no_send : no_send_arr) {
						// A payload that fails to parse jumps to the catch. The preference is then
						// not cleared, so payloads sent before it stay stored and are sent again
						// on the next call.
						JSONObject json_no_send = new JSONObject(s_no_send);
						json_no_send.put("net",
								com.ixdetro.analysis.AnalysisUtil.getNet(context));
						AnalysisVisit.sendRequest(context, json_no_send);
					}

					// The pending list is cleared only after every entry has been handed to
					// sendRequest.
					PrefUtil.putString(context, "nosend_heart_msg", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 在后台线程上报http异常事件
	 */
	public static void AnalysisHttpException(final Context context,
			final String keyEvent, final String urlPath, final int statusCode,
			final String msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String nt = "";
				String ip = "";
				// With a null context, "nt" and "ip" stay empty strings and the report is still
				// sent.
				if (context != null) {
					nt = NetUtil.getNetworkType(context);
					ip = com.ixdetro.analysis.AnalysisUtil
							.getIP(context.getApplicationContext());
				}
				String domain = "";
				// If urlPath is not a valid URL, domain stays "" and is still passed to the DNS
				// lookup below.
				try {
					URL url = new URL(urlPath);
					domain = url.getHost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					List<String> ips = DeviceUtil.getDomainAddresss(domain);
					JSONObject json = new JSONObject();
					json.put("ip", ip);
					json.put("nt", nt);
					json.put("dips", ips == null ? "" : ips.toString());
					json.put("sc", statusCode + "");
					json.put("em", msg == null ? "" : msg);
					// The JSON travels as the Xd argument and urlPath as the event URL, with no
					// extra params. Keys: ip, nt, dips (resolved host addresses), sc (status code
					// as a string), em (message or "").
					AnalysisUtil.eventHasXd(keyEvent, json.toString(), urlPath);
					LogUtil.i(this, "testPing", "json=" + json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
