package com.ixdetro.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the outcome of one request as text. Every callback runs on the main thread, in the
 * order onStart, then onSuccess or onFailure, then onFinish. Override the ones you need.
 * Subclasses JsonHttpResponseHandler and FileAsyncHttpResponseHandler read the answer their own
 * way.
 */
public class AsyncHttpResponseHandler {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** Set by AsyncHttpClient.cancelRequests: no callback runs after that. */
	volatile boolean mCancelled = false;

	public void onStart() {
	}

	/**
	 * Passes the body on to onSuccess(String).
	 */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(String content) {
	}

	/**
	 * statusCode is the HTTP status (400 and above) or 0 when no answer came, e.g. the host could
	 * not be reached.
	 */
	public void onFailure(int statusCode, Throwable error) {
	}

	/**
	 * Runs after success and failure alike.
	 */
	public void onFinish() {
	}

	/**
	 * Whether the answer may come from the HTTP cache (HttpURLConnection.setUseCaches).
	 */
	public boolean isCache() {
		return false;
	}

	/**
	 * Called on the request thread with the answer: reads the body and posts onSuccess, or
	 * onFailure for a status of 400 and above.
	 */
	void sendResponse(final int statusCode, Header[] headers, InputStream body) throws IOException {
		final String content = readString(body);
		if (statusCode >= 400) {
			sendFailure(statusCode, headers, httpError(statusCode), content);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, content);
			}
		});
	}

	/**
	 * Called on the request thread when the request failed; content is the error body, if any.
	 */
	void sendFailure(final int statusCode, Header[] headers, final Throwable error, String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, error);
			}
		});
	}

	void sendStart() {
		post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendFinish() {
		post(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	/**
	 * Runs r on the main thread unless the request is cancelled by then.
	 */
	void post(final Runnable r) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					r.run();
				}
			}
		});
	}

	/**
	 * The error passed on for an HTTP status of 400 and above.
	 */
	static IOException httpError(int statusCode) {
		return new IOException("HTTP status " + statusCode);
	}

	/**
	 * Reads the whole stream as UTF-8; null for no stream.
	 */
	static String readString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
