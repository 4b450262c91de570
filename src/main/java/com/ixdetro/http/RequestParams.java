package com.ixdetro.http;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, kept in insertion order. A GET or DELETE sends them as the query
 * string, a POST or PUT as a form body. It is Serializable so it can travel in an Intent.
 */
public class RequestParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "RequestParams";

	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/**
	 * Copies the other's parameters, so changes to the copy leave the original alone.
	 */
	public RequestParams(RequestParams other) {
		if (other != null) {
			mParams.putAll(other.mParams);
		}
	}

	/**
	 * Sets a parameter, replacing an earlier value of the same key. A null key or value is
	 * ignored.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * Sets a parameter to the value's text, e.g. a number. A null value is ignored.
	 */
	public void put(String key, Object value) {
		if (value != null) {
			put(key, String.valueOf(value));
		}
	}

	public String get(String key) {
		return mParams.get(key);
	}

	/**
	 * Logs the parameters as they will be sent.
	 */
	public void printHead() {
		Log.i(TAG, toString());
	}

	/**
	 * The parameters URL-encoded as UTF-8, e.g. "skip=0&limit=30&q=a+b".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new AssertionError(e);
		}
		return sb.toString();
	}
}
