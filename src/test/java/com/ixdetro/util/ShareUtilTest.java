/*
 * Opens wallpaper w2 through AppRun and taps the detail's share button and then one popup entry
 * per share, waiting after each tap because the sharing finishes asynchronously. Sent requests are
 * read from the static REQUESTS lists of Tencent and IWeiboShareAPI, the chooser from the started
 * intents and the missing-app case from its toast. The user's score is read from the server before
 * and after, which ties the taps to shares the server recorded.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.share.SinaWeiboRespActivity;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an item from its detail screen: the share menu hands the item's link to QQ,
 * QZone, Weibo or another app (WeChat is not installed here), and each share is recorded on the
 * server for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /**
     * The link every share must carry; it has to match what the app builds for item w2.
     */
    private static final String LINK = "http://share.example/p/w2";

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theMenuSharesTheItemsLinkAndRecordsEachShare() throws Exception {
        DetailPage<?> page = AppRun.openWallpaper("w2");
        String uid = UserUtil.getInstance().getUid();
        // The score before any share, so the final check counts only this test's shares, whatever
        // earlier tests left.
        int score = score(uid);

        for (int entry : new int[] {R.id.share_qq, R.id.share_qzone}) {
            // Keeping the list size means the request made by this tap is the one at index sent,
            // whatever entries are already there.
            int sent = Tencent.REQUESTS.size();
            share(page, entry);
            AppRun.waitFor(() -> Tencent.REQUESTS.size() > sent, 20);
            // The QQ and QZone entries send different actions but the same target link.
            assertEquals(entry == R.id.share_qq ? "shareToQQ" : "shareToQzone", Tencent.REQUESTS.get(sent).getString("action"));
            assertEquals(LINK, Tencent.REQUESTS.get(sent).getString("targetUrl"));
        }

        int weibo = IWeiboShareAPI.REQUESTS.size();
        share(page, R.id.share_sina_wb);
        AppRun.waitFor(() -> IWeiboShareAPI.REQUESTS.size() > weibo, 20);
        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) IWeiboShareAPI.REQUESTS.get(weibo);
        assertEquals(LINK, ((WebpageObject) sent.multiMessage.mediaObject).actionUrl);
        // Starting the response activity with the intent the Weibo share started completes that
        // share, and the success toast is asserted right after.
        Robolectric.buildActivity(SinaWeiboRespActivity.class, AppRun.nextStarted()).setup();
        assertEquals(page.getString(R.string.share_success_tip1), ShadowToast.getTextOfLatestToast());

        share(page, R.id.share_other);
        Intent[] chooser = new Intent[1];
        // Started intents are taken one by one until a chooser turns up, because other activities
        // may have been started first; the one-element array lets the lambda keep the intent it
        // found.
        AppRun.waitFor(() -> (chooser[0] = AppRun.nextStarted()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 20);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));

        share(page, R.id.share_wx_session);
        AppRun.waitFor(() -> "本地无微信，无法分享！".equals(ShadowToast.getTextOfLatestToast()), 20);

        // five shares recorded, at the server's 2 points each
        AppRun.waitFor(() -> score(uid) == score + 5 * 2, 20);
    }

    /** Taps the detail's share button, then the menu's entry. */
    private static void share(DetailPage<?> page, int entry) {
        page.getView().findViewById(R.id.detail_bottom_share_iv).performClick();
        // The menu is a PopupWindow, so the entry is found through the application shadow's latest
        // popup rather than through the page's own views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** The user's points on the server; each share earns some */
    private static int score(String uid) {
        try {
            return AppRun.call("GET", "/v1/user/" + uid, null).getJSONObject("res").getJSONObject("user").getInt("score");
        } catch (Exception e) {
            // Wraps any failure of the server call in AssertionError, so score can be used inside
            // lambdas and test code without a throws clause.
            throw new AssertionError(e);
        }
    }
}
