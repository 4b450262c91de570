package com.ixdetro.http;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives a JSON answer: parseResponse turns the body into T on the request thread, then
 * onSuccess gets both the raw body and the parsed value on the main thread. A status of 400 and
 * above, a failed transfer or a throwing parseResponse ends in onFailure (with the throwable that
 * parseResponse threw), and onFinish follows either way.
 */
public abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

	/**
	 * Runs on the request thread. What it throws is passed to onFailure.
	 */
	protected abstract T parseResponse(String rawJsonData) throws Throwable;

	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
	}

	/**
	 * rawJsonData is the body that came with the failure, if any. errorResponse is always null:
	 * a failed answer is not parsed.
	 */
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			T errorResponse) {
	}

	@Override
	void sendResponse(final int statusCode, final Header[] headers, InputStream body) throws IOException {
		final String content = readString(body);
		if (statusCode >= 400) {
			sendFailure(statusCode, headers, httpError(statusCode), content);
			return;
		}
		final T response;
		try {
			response = parseResponse(content);
		} catch (Throwable t) {
			sendFailure(statusCode, headers, t, content);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, content, response);
			}
		});
	}

	@Override
	void sendFailure(final int statusCode, final Header[] headers, final Throwable error,
			final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, error, content, null);
			}
		});
	}
}
