/*
 * Exercises AsyncHttpClient against the content server under Robolectric. Each test sends a
 * request with a handler, then pumps the main looper until the handler reports. It then checks the
 * order of the callbacks, the status, the parsed body and the thread each callback ran on.
 * Recorder collects all of this for JSON handlers, while await and waitFor are the loops that idle
 * the main looper, since the queued callbacks run only when it is idled. The tests cover a GET
 * with query params, three kinds of failure, a form POST with a session header, a file download
 * and cancellation by context.
 */
package com.ixdetro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.Const;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	/**
	 * Runs once per class, before any test sends a request to Const.URL.HOST.
	 */
	@BeforeClass
	public static void startServer() {
		ContentServer.ensureStarted();
	}

	/** Records every callback with the thread it ran on. */
	private static class Recorder extends JsonHttpResponseHandler<JSONObject> {
		/**
		 * Callback names in arrival order, so a test can compare the whole sequence at once as a
		 * string such as "[start, success, finish]".
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * Kept apart so a test can tell the worker thread parseResponse runs on from the main
		 * thread onSuccess runs on.
		 */
		Thread parseThread;
		Thread successThread;
		/**
		 * Stays -1 until a success or failure callback writes it; an unreachable host yields 0
		 * here, as failures checks.
		 */
		int status = -1;
		Header[] headers;
		JSONObject parsed;
		Throwable error;

		@Override
		protected JSONObject parseResponse(String rawJsonData) throws Throwable {
			parseThread = Thread.currentThread();
			// A throw here is meant to reach onFailure as the throwable, which the inline handler
			// in failures checks.
			return new JSONObject(rawJsonData);
		}

		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
			calls.add("success");
			successThread = Thread.currentThread();
			status = statusCode;
			this.headers = headers;
			parsed = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
				JSONObject errorResponse) {
			calls.add("failure");
			status = statusCode;
			error = throwable;
		}

		@Override
		public void onFinish() {
			calls.add("finish");
		}

		/**
		 * Idles the main looper every 10 ms for up to 10 seconds until onFinish is recorded. On
		 * timeout the assertion message carries the calls seen so far. Returning this lets a test
		 * chain .calls after the wait.
		 */
		Recorder await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (!calls.contains("finish") && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue("no onFinish: " + calls, calls.contains("finish"));
			return this;
		}
	}

	@Test
	public void getSendsQueryAndParsesOffTheMainThread() throws Exception {
		RequestParams params = new RequestParams();
		// An int and a string are both put, and both come back as numbers in meta, so either form
		// reaches the server as a plain query value.
		params.put("skip", 1);
		params.put("limit", "2");
		Recorder r = new Recorder();
		new AsyncHttpClient().get(null, Const.URL.HOST + "/v1/wallpaper", params, r);
		r.await();

		assertEquals("[start, success, finish]", r.calls.toString());
		assertEquals(200, r.status);
		JSONObject meta = r.parsed.getJSONObject("res").getJSONObject("meta");
		assertEquals(1, meta.getInt("skip"));
		assertEquals(2, meta.getInt("limit"));
		// Parsing must leave the main thread while delivery returns to it.
		assertNotEquals(Looper.getMainLooper().getThread(), r.parseThread);
		assertEquals(Looper.getMainLooper().getThread(), r.successThread);
	}

	@Test
	public void failures() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		// An HTTP error status.
		Recorder notFound = new Recorder();
		client.get(null, Const.URL.HOST + "/v1/no/such/route", notFound);
		assertEquals("[start, failure, finish]", notFound.await().calls.toString());
		assertEquals(404, notFound.status);

		// A host that does not answer: a port nobody listens on.
		ServerSocket socket = new ServerSocket(0);
		// Binding port 0 takes a free port, and closing the socket at once leaves that port with
		// no listener. The connection is then refused, so no HTTP status ever arrives.
		int port = socket.getLocalPort();
		socket.close();
		Recorder unreachable = new Recorder();
		client.get(null, "http://localhost:" + port + "/v1/config", unreachable);
		assertEquals("[start, failure, finish]", unreachable.await().calls.toString());
		// With no response at all, the status given to onFailure is 0 and the cause is in the
		// throwable.
		assertEquals(0, unreachable.status);
		assertNotNull(unreachable.error);

		// parseResponse throwing: its throwable reaches onFailure.
		final Exception bad = new Exception("bad answer");
		// One-element arrays let the anonymous handler write results that the enclosing method
		// reads, since it may capture only effectively final locals.
		final Throwable[] got = new Throwable[1];
		final boolean[] done = new boolean[1];
		client.get(null, Const.URL.HOST + "/v1/config", new JsonHttpResponseHandler<Object>() {
			@Override
			protected Object parseResponse(String rawJsonData) throws Throwable {
				throw bad;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Object errorResponse) {
				got[0] = throwable;
			}

			@Override
			public void onFinish() {
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exception does not override equals, so this holds only if the very instance thrown by
		// parseResponse is the one handed to onFailure.
		assertEquals(bad, got[0]);
	}

	@Test
	public void postFormAndSessionHeader() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", "weixin");
		params.put("uid", "open-1");
		// The '&' and the non-ASCII characters test form encoding. An unescaped '&' would split
		// the field, and a wrong charset would garble the name the server echoes back.
		params.put("nickname", "壁纸 & 用户");
		params.put("token", "t1");
		Recorder login = new Recorder();
		client.post(null, Const.URL.HOST + "/v1/user/social/login", params, login);
		login.await();
		assertEquals("[start, success, finish]", login.calls.toString());
		JSONObject user = login.parsed.getJSONObject("res").getJSONObject("user");
		assertEquals("壁纸 & 用户", user.getString("name"));
		// The session is read from the login's response headers, and the second login below must
		// be recognised through it alone.
		String session = AsyncHttpClient.getGetSession(login.headers);
		assertNotNull(session);

		// The device login without a device id knows the user only by the session header.
		client.addHeader("X-Transmission-Session-Id", session);
		Recorder again = new Recorder();
		client.post(null, Const.URL.HOST + "/v1/user/login", null, again);
		again.await();
		assertEquals(user.getString("id"), again.parsed.getJSONObject("res").getJSONObject("user").getString("id"));

		// Setting the header to null must stop it identifying the user: the next login then gets a
		// non-zero error code instead of the same user.
		client.addHeader("X-Transmission-Session-Id", null);
		Recorder none = new Recorder();
		client.post(null, Const.URL.HOST + "/v1/user/login", null, none);
		none.await();
		assertNotEquals(0, none.parsed.getInt("code"));
	}

	@Test
	public void fileDownloadAndCancel() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		// The test does not create this nested directory, so the success below also shows the
		// handler makes the missing parents before writing.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/sub");
		final List<String> calls = new ArrayList<String>();
		FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(new File(dir, "a.jpg")) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				calls.add("success " + file.length());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				calls.add("failure " + statusCode + " " + file.exists());
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}
		};
		client.get(null, Const.URL.HOST + "/img/wallpaper/w1", handler);
		waitFor(calls, 1);
		// Success alone is not enough: a length of 0 would mean an empty file was written.
		assertTrue(calls.toString(), calls.get(0).startsWith("success ") && !calls.get(0).equals("success 0"));

		// An error answer writes no file.
		calls.clear();
		handler = new FileAsyncHttpResponseHandler(new File(dir, "b.zip")) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				calls.add("failure " + statusCode + " " + file.exists());
			}
		};
		client.get(null, Const.URL.HOST + "/files/none.zip", handler);
		waitFor(calls, 1);
		// A 404 must reach onFailure, and the target file must not exist afterwards.
		assertEquals("[failure 404 false]", calls.toString());

		// Cancelled requests of a context call back no more, not even onStart.
		Recorder cancelled = new Recorder();
		// The application is passed as the context so that cancelRequests below can find this
		// request by it.
		client.get(RuntimeEnvironment.getApplication(), Const.URL.HOST + "/v1/config", cancelled);
		client.cancelRequests(RuntimeEnvironment.getApplication(), true);
		// The sleep gives the worker time to run, and the idle then runs anything it posted. An
		// empty list means no callback ran, not even onStart.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.calls.toString(), cancelled.calls.isEmpty());
	}

	/**
	 * Same wait as Recorder.await, but on a plain list size, for handlers that are not Recorders.
	 * It does not fail on timeout; the caller's assertions report what arrived.
	 */
	private static void waitFor(List<String> calls, int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (calls.size() < size && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
