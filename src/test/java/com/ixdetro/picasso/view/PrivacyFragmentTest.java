/*
 * Checks the privacy consent dialog the home shows on start. A step before each test waits until
 * the remote config holds the policy version key. Each test then starts from the launcher, taps a
 * button in the dialog, and checks the home, the stored version and whether the next start asks
 * again.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Privacy consent: a first start asks; agreeing loads the feed, disagreeing quits and the
 * next start asks again; a newer policy version in the remote config asks a returning user again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    /**
     * The same key names the policy version in the config map and the agreed version in
     * preferences.
     */
    private static final String VERSION = "private_policy_update_version";

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The remote config (policy version 1 on the server) has arrived. */
    @Before
    public void config() {
        AppRun.waitFor(() -> ConfigMapLoader.getInstance().getResponseMap().containsKey(VERSION), 20);
    }

    @Test
    public void agreeingLoadsTheFeed() {
        HomeActivity home = AppRun.startFromLauncher();
        DialogFragment privacy = AppRun.privacyDialog(home);
        // Nothing loads before consent: the home fragment is not yet added.
        assertFalse(NavFragmentManager.getHomeFragment().isAdded());
        // the policy link opens the policy page of the server
        TextView text = privacy.getDialog().findViewById(R.id.tv_superline);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals(Const.URL.HOST + "/web_html/private.html", AppRun.nextStarted().getStringExtra("key_url"));

        privacy.getDialog().findViewById(R.id.bt_confirm).performClick();
        // After confirming, the test waits for the home fragment to be visible, then for feed
        // rows.
        AppRun.waitFor(() -> NavFragmentManager.getHomeFragment().isVisible(), 10);
        HomeContentPage<?> feed = (HomeContentPage<?>) NavFragmentManager.getHomeFragment().getCurrentPage();
        AppRun.waitFor(() -> feed.getItemListAdapter().getCount() > 0, 20);
        // Agreeing stores the config's version, 1, as the agreed one.
        assertEquals(1, PrefUtil.getInt(home, VERSION, 0));
        // The stored version matches the config's, so a second start shows no dialog.
        assertNull(AppRun.privacyDialog(AppRun.startFromLauncher()));
    }

    @Test
    public void disagreeingQuitsAndTheNextStartAsksAgain() {
        HomeActivity home = AppRun.startFromLauncher();
        AppRun.privacyDialog(home).getDialog().findViewById(R.id.bt_cancel).performClick();
        // Cancelling finishes the home.
        assertTrue(home.isFinishing());
        assertNotNull(AppRun.privacyDialog(AppRun.startFromLauncher()));
    }

    @Test
    public void aNewerPolicyAsksAgain() {
        // a returning user who agreed to version 0
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), "guide_first", false);
        HomeActivity home = AppRun.startFromLauncher();
        AppRun.privacyDialog(home).getDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals(1, PrefUtil.getInt(home, VERSION, 0));
        assertNull(AppRun.privacyDialog(AppRun.startFromLauncher()));
    }
}
