package com.ixdetro.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.PrefUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends analytics records to the content server: POST Const.URL.HOST + "/v1/analysis" with the
 * record as a JSON body, on a background thread, so the caller never waits. Nothing is retried
 * here: a heart visit that could not be sent is kept under "nosend_heart_msg" (records joined by
 * "|") for picasso.util.AnalysisUtil.resendLastHeartVisit, any other failure is logged.
 */
public class AnalysisVisit {

	/** The home-screen widget whose daily heart visit is sent. */
	public enum HeartType {
		Widget4x1, Widget4x4
	}

	private static final String TAG = "AnalysisVisit";
	private static final String KEY_NO_SEND_HEART = "nosend_heart_msg";
	private static final int TIMEOUT = 10 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void sendRequest(final Context context, JSONObject json) {
		// Taken now, so later changes to json are not sent.
		final String body = json.toString();
		final boolean heart = "heart".equals(json.optString("type"));
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					post(body);
				} catch (IOException e) {
					Log.w(TAG, "not sent: " + body, e);
					if (heart && context != null) {
						keepHeart(context, body);
					}
				}
			}
		});
	}

	private static void post(String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(Const.URL.HOST + "/v1/analysis").openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP status " + status);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static synchronized void keepHeart(Context context, String body) {
		String kept = PrefUtil.getString(context, KEY_NO_SEND_HEART, "");
		PrefUtil.putString(context, KEY_NO_SEND_HEART, TextUtils.isEmpty(kept) ? body : kept + "|" + body);
	}
}
