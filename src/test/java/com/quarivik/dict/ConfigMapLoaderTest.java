/*
 * Checks that ConfigMapLoader loads the config map the content server serves and keeps that answer
 * in shared preferences for the next start. The server is started once for the class; loaded waits
 * on the singleton's load, and nextStart clears the singleton so getInstance builds a fresh
 * loader, as a new process would.
 */
package com.quarivik.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.androidesk.stubserver.ContentServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdetro.picasso.Const;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigMapLoaderTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** Waits until the loader's one load is done and returns it. */
    public static ConfigMapLoader loaded() throws Exception {
        ConfigMapLoader loader = ConfigMapLoader.getInstance();
        // Up to 200 waits of 50 ms, about 10 s; the loader is returned even if its map is still
        // null by then.
        for (int i = 0; i < 200 && loader.getConfig().getMap() == null; i++) {
            Thread.sleep(50);
        }
        return loader;
    }

    /** A new process: no loader yet. */
    private static ConfigMapLoader nextStart() throws Exception {
        Field instance = ConfigMapLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ConfigMapLoader.getInstance();
    }

    @Test
    public void loadsTheServersMapAndKeepsItForTheNextStart() throws Exception {
        nextStart();
        Map<String, String> map = loaded().getResponseMap();
        JsonObject res = JsonParser.parseReader(new InputStreamReader(
                new URL(Const.URL.HOST + "/v1/config").openStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("res");
        assertFalse(map.isEmpty());
        assertEquals(new Gson().fromJson(res, ConfigBean.class).getMap(), map);

        // The kept answer is what a new start has before its own load is back.
        String kept = (String) SharedPrefUtils.get("config_map_last_res", "");
        // The marker tells the kept answer apart from a fresh load: the new loader is read at
        // once, so seeing the marker shows it began from the preferences.
        JsonObject marked = JsonParser.parseString(kept).getAsJsonObject();
        marked.getAsJsonObject("map").addProperty("kept_marker", "1");
        SharedPrefUtils.put("config_map_last_res", marked.toString());
        assertEquals("1", nextStart().getResponseMap().get("kept_marker"));
    }
}
