package com.ixdetro.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxdetroAnalysisTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.ensureStarted();
	}

	@Test
	public void eventsAndHeartVisitsReachTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IxdetroAnalysis.initVisit(app);
		IxdetroAnalysis.event("download", null, new String[] { "wallpaper", AnalysisKey.URL_DETAIL, "w1" });
		IxdetroAnalysis.event("share", "wxtl", null, new String[] { "wallpaper", "w2" });
		IxdetroAnalysis.sendHeartVisit(app, AnalysisVisit.HeartType.Widget4x1);

		JSONObject download = await("event", "download");
		assertEquals("[\"wallpaper\",\"DetailActivity\",\"w1\"]", download.getJSONArray("args").toString());
		assertTrue(download.has("uid") || download.has("net"));
		assertEquals("wxtl", await("event", "share").getString("xd"));
		await("heart", "Widget4x1");
	}

	/** A screen that names its page. */
	private static class Screen extends ContextWrapper implements AnalysisNameInterface {
		private final boolean mEventPage;
		private final String mUrl;

		Screen(Context base, boolean eventPage, String url) {
			super(base);
			mEventPage = eventPage;
			mUrl = url;
		}

		@Override
		public boolean eventPage() {
			return mEventPage;
		}

		@Override
		public String[] getURLs() {
			return new String[] { mUrl };
		}
	}

	@Test
	public void activateVisitSendsThePageOnlyWhenTheScreenAsks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IxdetroAnalysis.activateVisit(new Screen(app, false, "quiet"));
		IxdetroAnalysis.activateVisit(new Screen(app, true, "loud"));
		assertEquals("[\"loud\"]", await("page", "Screen").getJSONArray("args").toString());
		// Both visits are in by now or soon; only the asking screen has a page.
		Thread.sleep(300);
		assertEquals(1, count("page", "Screen"));
	}

	/** Polls GET /v1/analysis until a record of that type and name is there. */
	private static JSONObject await(String type, String name) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			List<JSONObject> found = records(type, name);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type + " " + name + " on the server");
	}

	private static int count(String type, String name) throws Exception {
		return records(type, name).size();
	}

	private static List<JSONObject> records(String type, String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		try (InputStream in = new URL(Const.URL.HOST + "/v1/analysis").openStream()) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("res").getJSONArray("analysis");
			for (int i = 0; i < list.length(); i++) {
				JSONObject record = list.getJSONObject(i);
				if (type.equals(record.optString("type")) && name.equals(record.optString("name"))) {
					found.add(record);
				}
			}
		}
		return found;
	}
}
