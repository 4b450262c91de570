/*
 * Drives the comment section of wallpaper w1's detail page against the test server and checks each
 * UI action by reading the server's own record back. position and row find a comment by its text
 * in the ListView and bring its row on screen. comment and titles fetch the server's JSON for that
 * comment or user. So every step acts through taps and asserts through the server. The second test
 * clears the user and checks that the comment entry leads to the login screen instead.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The comments under an item: read them, post one, and on a tapped comment reply, up-vote
 * and send its author a title, as the logged-in device user.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    /**
     * Comment listing path for item w1 of the wallpaper kind; comment() asks for up to 100 entries
     * at once and scans them by text.
     */
    private static final String COMMENTS = "/v1/comment/wallpaper/wallpaper/w1";

    @BeforeClass
    public static void server() {
        // Starts the shared test server once before any test of the class; the app's requests and
        // AppRun.call below rely on it.
        AppRun.server();
    }

    @Test
    public void commentsAreShownAndAnsweredThroughTheServer() throws Exception {
        // The comments load asynchronously, so each check below polls with waitFor and a limit of
        // 20 rather than asserting at once.
        DetailPage<?> page = AppRun.openWallpaper("w1");
        ListView list = page.getView().findViewById(R.id.detail_list);
        AppRun.waitFor(() -> position(list, "想去这里看雪") >= 0, 20);
        assertEquals("想去这里看雪", ((TextView) row(list, "想去这里看雪").findViewById(R.id.comment_content)).getText().toString());

        // a new comment, from the header's comment entry
        page.getView().findViewById(R.id.detail_header_comment).performClick();
        // Types into the input at the page's foot and taps its send button, posting as the current
        // user.
        send(page, "第一次来这里评论");
        AppRun.waitFor(() -> position(list, "第一次来这里评论") >= 0, 20);
        // The server records the new comment's author as the current uid.
        assertEquals(UserUtil.getInstance().getUid(), comment("第一次来这里评论").getJSONObject("user").getString("id"));

        // a reply, an up-vote and a title for the comment of another user
        row(list, "想去这里看雪").performClick();
        // The row tap opens a popup window, and popup() reads only the newest one, so it must be
        // called right after the tap that opened it.
        popup().findViewById(R.id.comment_pop_reply).performClick();
        send(page, "我也想去");
        AppRun.waitFor(() -> position(list, "我也想去") >= 0, 20);
        // The reply's reply_meta.id must equal the id of the comment it answers.
        assertEquals(comment("想去这里看雪").getString("id"), comment("我也想去").getJSONObject("reply_meta").getString("id"));

        // The up-vote count is read before the vote, so the check is relative and does not depend
        // on earlier votes: for example, 4 before must give 5 after.
        int ups = comment("想去这里看雪").getInt("size");
        row(list, "想去这里看雪").performClick();
        popup().findViewById(R.id.comment_pop_up).performClick();
        // Waits until the server marks the comment as up-voted by this user (isup), then expects
        // the count to have grown by exactly one.
        AppRun.waitFor(() -> comment("想去这里看雪").optBoolean("isup"), 20);
        assertEquals(ups + 1, comment("想去这里看雪").getInt("size"));

        String author = comment("想去这里看雪").getJSONObject("user").getString("id");
        // t3 must be absent before the tap, or the final wait would pass without the tap doing
        // anything. The search looks for the quoted id in the array's JSON text, so an id such as
        // t30 does not match.
        assertFalse(titles(author).contains("\"t3\""));
        row(list, "想去这里看雪").performClick();
        // The popup gives titles only as text views, so the title is found by its shown label
        // rather than by id.
        ViewGroup titles = popup().findViewById(R.id.comment_pop_titles);
        for (int i = 0; i < titles.getChildCount(); i++) {
            if ("神评论".equals(((TextView) titles.getChildAt(i)).getText().toString())) {
                titles.getChildAt(i).performClick();
            }
        }
        // Passes once the author's title array on the server holds t3.
        AppRun.waitFor(() -> titles(author).contains("\"t3\""), 20);
    }

    @Test
    public void withoutALoginTheCommentEntryOpensTheLoginScreen() {
        // With no user set, the comment entry must not post but hand off to the login screen.
        UserUtil.getInstance().setUser(null);
        // A bare activity serves only as the context that launches DetailActivity; the items come
        // from the server's wallpaper list.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(list, UrlUtil.getItemListUrl("wallpaper")));
        DetailActivity.launch(list, null, null, items, 0);
        // nextStarted returns the intent that launch started, from which the real detail screen is
        // built.
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        detail.findViewById(R.id.detail_header_comment).performClick();
        assertEquals(UserLoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /** Types the text into the comment input and sends it. */
    private static void send(DetailPage<?> page, String text) {
        ((TextView) page.getView().findViewById(R.id.bp_ac_msg)).setText(text);
        page.getView().findViewById(R.id.bp_ac_add).performClick();
    }

    private static View popup() {
        // Content view of the popup window shown most recently in the application; it holds the
        // reply, up-vote and title actions.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list position of the comment with this text, or -1 */
    private static int position(ListView list, String content) {
        // Positions count the header views too, so the scan starts after them. Only CommentBean
        // items are compared, and the first match wins.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CommentBean && content.equals(((CommentBean) item).content)) {
                return i;
            }
        }
        return -1;
    }

    /** The row on screen of the comment with this text, scrolled to */
    private static View row(ListView list, String content) {
        int position = position(list, content);
        // A ListView keeps child views only for visible rows. So the row is scrolled into view,
        // layout is let run, and the child index is the position minus the first visible one.
        list.setSelection(position);
        AppRun.settle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The comment with this text as the server gives it to the logged-in user */
    private static JSONObject comment(String content) {
        try {
            // Reads with the logged-in user's session, so per-user fields such as isup reflect
            // this user.
            JSONArray all = AppRun.call("GET", COMMENTS + "?limit=100", UserUtil.getSession()).getJSONObject("res").getJSONArray("comment");
            for (int i = 0; i < all.length(); i++) {
                if (content.equals(all.getJSONObject(i).getString("content"))) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // A request or JSON failure becomes a test failure, and so does a text that no comment
            // has, after the scan.
            throw new AssertionError(e);
        }
        throw new AssertionError("no comment " + content);
    }

    /** The ids of the titles the user holds */
    private static String titles(String uid) {
        try {
            // Reads the user's title array without a session and returns it as JSON text; callers
            // search that text for a quoted id.
            return AppRun.call("GET", "/v1/user/" + uid, null).getJSONObject("res").getJSONObject("user").getJSONArray("title").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
