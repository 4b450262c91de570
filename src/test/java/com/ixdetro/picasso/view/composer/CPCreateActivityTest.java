/*
 * Overrides the upload notice in the loaded config map, builds the upload screen, and checks that
 * the notice text is shown unchanged. The finally block puts back the earlier value, or removes
 * the key if there was none, so the shared map is as before for later tests.
 */
package com.ixdetro.picasso.view.composer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CPCreateActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** An online upload notice without the statement's link title is shown as it is. */
    @Test
    public void showsAnOnlineNoticeWithoutTheLinkTitle() throws Exception {
        Map<String, String> config = ConfigMapLoaderTest.loaded().getResponseMap();
        // put returns the earlier value, or null when the key was absent, and the finally block
        // restores from it.
        String given = config.put("img_upload_limit_desc", "图片不小于1080x1920");
        try {
            CPCreateActivity cp = Robolectric.buildActivity(CPCreateActivity.class).setup().get();
            assertEquals("图片不小于1080x1920", ((TextView) cp.findViewById(R.id.upload_rule_desc_tv)).getText().toString());
        } finally {
            if (given == null) {
                config.remove("img_upload_limit_desc");
            } else {
                config.put("img_upload_limit_desc", given);
            }
        }
    }
}
