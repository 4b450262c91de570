/*
 * Checks NetUtil.requestData against the local ContentServer: a known path returns a JSON body,
 * while an error answer or an unreachable host yields null instead of throwing.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.androidesk.stubserver.ContentServer;
import com.ixdetro.picasso.Const;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** The one-key wallpaper lookup reads the body of a GET; an error answer or no server is null. */
    @Test
    public void requestDataGivesTheBodyOrNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String body = NetUtil.requestData(context, Const.URL.HOST + "/v1/config");
        assertNotNull(body);
        // The body must parse as JSON with a res object holding a map key, the part the one-key
        // lookup reads.
        assertTrue(new JSONObject(body).getJSONObject("res").has("map"));

        assertNull(NetUtil.requestData(context, Const.URL.HOST + "/v1/no-such-path"));
        // The test relies on nothing listening on port 1 of localhost, so the connection fails and
        // requestData must turn that failure into null.
        assertNull(NetUtil.requestData(context, "http://localhost:1/v1/config"));
    }
}
