package com.ixdetro.http;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends HTTP requests over HttpURLConnection on a background pool and hands the answers to a
 * response handler on the main thread. The headers added here go with every request.
 */
public class AsyncHttpClient {

	public enum HTTP_TYPE {
		GET, POST, PUT, DELETE
	}

	/** The header that carries the login session, both ways. */
	private static final String SESSION_HEADER = "X-Transmission-Session-Id";
	private static final int TIMEOUT = 10 * 1000;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	/** The running requests of each context, for cancelRequests. */
	private final Map<Context, List<Request>> mRequests = new WeakHashMap<Context, List<Request>>();

	/**
	 * Sends the header with every later request, replacing an earlier value. A null value stops
	 * sending it.
	 */
	public void addHeader(String header, String value) {
		synchronized (mHeaders) {
			if (value == null) {
				mHeaders.remove(header);
			} else {
				mHeaders.put(header, value);
			}
		}
	}

	public void setUserAgent(String userAgent) {
		addHeader("User-Agent", userAgent);
	}

	/**
	 * The session the server sent back in its answer headers, or null if there is none.
	 */
	public static String getGetSession(Header[] headers) {
		if (headers != null) {
			for (Header header : headers) {
				if (SESSION_HEADER.equalsIgnoreCase(header.getName())) {
					return header.getValue();
				}
			}
		}
		return null;
	}

	public void get(Context context, String url, AsyncHttpResponseHandler handler) {
		get(context, url, null, handler);
	}

	/**
	 * The params go in the query string.
	 */
	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(context, "GET", withQuery(url, params), null, handler);
	}

	/**
	 * The params go in a form body; null sends an empty body.
	 */
	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(context, "POST", url, params == null ? "" : params.toString(), handler);
	}

	public void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(context, "PUT", url, params == null ? "" : params.toString(), handler);
	}

	public void delete(String url, AsyncHttpResponseHandler handler) {
		send(null, "DELETE", url, null, handler);
	}

	/**
	 * Cancels the requests started with this context: those not yet sent are dropped, and none of
	 * them calls its handler again. mayInterruptIfRunning also interrupts the running ones.
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<Request> requests;
		synchronized (mRequests) {
			requests = mRequests.remove(context);
		}
		if (requests == null) {
			return;
		}
		for (Request request : requests) {
			request.handler.mCancelled = true;
			request.future.cancel(mayInterruptIfRunning);
		}
	}

	private static String withQuery(String url, RequestParams params) {
		if (url == null || params == null) {
			return url;
		}
		String query = params.toString();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	/**
	 * The params are encoded and the headers copied here, on the caller's thread, so later
	 * changes to them do not touch this request.
	 */
	private void send(Context context, String method, String url, String body,
			AsyncHttpResponseHandler handler) {
		Map<String, String> headers;
		synchronized (mHeaders) {
			headers = new LinkedHashMap<String, String>(mHeaders);
		}
		Request request = new Request(context, method, url, body, headers, handler);
		handler.sendStart();
		synchronized (mRequests) {
			request.future = mExecutor.submit(request);
			if (context != null) {
				List<Request> list = mRequests.get(context);
				if (list == null) {
					list = new ArrayList<Request>();
					mRequests.put(context, list);
				}
				list.add(request);
			}
		}
	}

	private class Request implements Runnable {
		final Context context;
		final String method;
		final String url;
		final String body;
		final Map<String, String> headers;
		final AsyncHttpResponseHandler handler;
		Future<?> future;

		Request(Context context, String method, String url, String body, Map<String, String> headers,
				AsyncHttpResponseHandler handler) {
			this.context = context;
			this.method = method;
			this.url = url;
			this.body = body;
			this.headers = headers;
			this.handler = handler;
		}

		@Override
		public void run() {
			int statusCode = 0;
			Header[] responseHeaders = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod(method);
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setUseCaches(handler.isCache());
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				if (body != null) {
					byte[] bytes = body.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(bytes);
					} finally {
						out.close();
					}
				}
				statusCode = conn.getResponseCode();
				responseHeaders = readHeaders(conn);
				handler.sendResponse(statusCode, responseHeaders,
						statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream());
			} catch (IOException e) {
				handler.sendFailure(statusCode, responseHeaders, e, null);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (context != null) {
					synchronized (mRequests) {
						List<Request> list = mRequests.get(context);
						if (list != null) {
							list.remove(this);
						}
					}
				}
				handler.sendFinish();
			}
		}
	}

	private static Header[] readHeaders(HttpURLConnection conn) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			// The status line comes under a null name.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
