/*
 * Drives DetailActivity, the swipeable pager of item pages. It opens the pager in three ways: by a
 * tap in the home feed, by a deep link carrying only an id, and by launch() with a list and a
 * start index. The checks cover paging the adapter forward and back against server lists, and what
 * a failed load does. Helpers read the visible page through the fragments whose user-visible hint
 * is set, and read the pager's ids with ad entries left out. request() drives DetailPagerAdapter
 * directly through its "skip" parameter to see which page it asks for.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidesk.R;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.TransferManager;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.util.NetUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The detail screen: a tap in the feed opens the tapped item, swiping walks its neighbours
 * and loads the rest of the list; a link with only an id loads the item first.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void aFeedTapOpensTheItemAndSwipingLoadsTheRestOfTheList() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        HomeContentPage<?> feed = find(home.getWindow().getDecorView(), HomeContentPage.class);
        // Scrolls past the header rows so that the first item row is on screen.
        feed.setSelection(feed.getHeaderViewsCount());
        AppRun.settle(100);
        // Child indexes count from the first visible position. With 2 headers and first visible
        // position 2, the first item row is child 0.
        ViewGroup firstRow = (ViewGroup) feed.getChildAt(feed.getHeaderViewsCount() - feed.getFirstVisiblePosition());
        // The row's first cell is the feed's first item.
        firstRow.getChildAt(0).performClick();
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);
        assertEquals(feed.mItems.get(0).id, shown(detail).id);

        // a swipe: the next item's comments load once the pager comes to rest on it
        do {
            // Two drags of half the width move one whole page left, that is, to the next item. The
            // loop repeats while the page shown is an ad entry.
            detail.mViewPager.beginFakeDrag();
            detail.mViewPager.fakeDragBy(-detail.mViewPager.getWidth() / 2f);
            detail.mViewPager.fakeDragBy(-detail.mViewPager.getWidth() / 2f);
            detail.mViewPager.endFakeDrag();
            AppRun.settle(100);
        } while (shown(detail) instanceof DetailAdBean);
        assertEquals(feed.mItems.get(1).id, shown(detail).id);
        // The comments block of the page now shown, which must report that it has loaded.
        DetailHeaderInnerView comments = shownPage(detail).getView().findViewById(R.id.detail_header_menu_inner_ll);
        AppRun.waitFor(comments::isUpdated, 20);

        // swiping on to the last page loads the rest of the feed's list, each item once
        for (int i = 1; i < detail.mAdapter.getCount(); i++) {
            // Moves to each page in turn. At page i the wait ends once a page beyond it exists or
            // the adapter has no more to load; for example, on the last of 30 pages it waits for
            // the next batch.
            detail.mViewPager.setCurrentItem(i);
            int page = i;
            AppRun.waitFor(() -> page + 1 < detail.mAdapter.getCount() || !detail.mAdapter.nextHasMore(), 20);
        }
        // limit=1 keeps the answer small, and its meta total is the length of the whole feed.
        int total = AppRun.call("GET", "/v1/wallpaper/homepage?limit=1", null).getJSONObject("res")
                .getJSONObject("meta").getInt("total");
        String[] ids = items(detail);
        assertEquals(total, ids.length);
        // Every item must appear once: the count of distinct ids equals the total.
        assertEquals(total, Arrays.stream(ids).distinct().count());
        // The last swipe must leave the pager on the last item.
        assertEquals(detail.mAdapter.getItems().get(detail.mAdapter.getCount() - 1).id, shown(detail).id);
    }

    @Test
    public void aLinkWithAnIdLoadsTheItemBeforeShowingIt() throws Exception {
        // A plain activity takes the place of the caller of the link.
        Activity scheme = Robolectric.buildActivity(Activity.class).setup().get();
        TransferManager.transferAction(scheme, new Intent(Intent.ACTION_VIEW, Uri.parse("androidesk://detail/wp/w3")));
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        // The adapter is created only after the item has been loaded from the server.
        AppRun.waitFor(() -> detail.mAdapter != null, 20);
        WpBean item = (WpBean) shown(detail);
        assertEquals("w3", item.id);
        String desc = AppRun.call("GET", "/v1/wallpaper/w3", null).getJSONObject("res").getJSONObject("wallpaper").getString("desc");
        // The shown item is the loaded one, so its desc must match the server's.
        assertEquals(desc, item.desc);
    }

    @Test
    public void aLinkToAnUnknownIdShowsTheFailureWhoseButtonAsksAgain() {
        Activity scheme = Robolectric.buildActivity(Activity.class).setup().get();
        // The server has no item w999, so the load fails.
        TransferManager.transferAction(scheme, new Intent(Intent.ACTION_VIEW, Uri.parse("androidesk://detail/wp/w999")));
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        String failed = detail.getString(R.string.op_failed);
        AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.network_disconnection_layout).getVisibility());
        // Clears the toast so the wait below is met only by a new toast from the retry.
        ShadowToast.reset();
        detail.findViewById(R.id.network_disconnection_btn).performClick();
        AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20);
        // After two failures no pager content exists.
        assertNull(detail.mAdapter);
    }

    /** Paging back prepends the earlier items and keeps each page on its item; a failed page back leaves the paging as it was. */
    @Test
    public void pagingBackKeepsThePagesOnTheirItemsAndAFailedPageChangesNothing() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<WpBean> all = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(start, UrlUtil.getItemListUrl("wallpaper")));
        // The first 22 items are handed over, with pages of 5 asked for.
        ArrayList<WpBean> list = new ArrayList<>(all.subList(0, 22));
        RequestParams params = new RequestParams();
        params.put("limit", "5");
        // the window opened at the last of 22 items starts at item 1
        DetailActivity.launch(start, UrlUtil.getItemListUrl("wallpaper"), params, list, 21);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        // Waits until the list has more than the 21 items it opened with.
        AppRun.waitFor(() -> items(detail).length > 21, 20);
        // Going to page 0 asks for the items before the window.
        detail.mViewPager.setCurrentItem(0);
        AppRun.waitFor(() -> all.get(0).id.equals(items(detail)[0]), 20);
        AppRun.settle(100);
        // After the earlier items are put in front, the page on screen still shows the item it
        // showed (item 1), not whatever now sits at its old index.
        assertEquals(all.get(1).id, shown(detail).id);

        // A list address the server fails on, so every page request fails.
        DetailActivity.launch(start, UrlUtil.getItemListUrl("nomodule"), params, list, 21);
        DetailActivity<?> failing = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        String next = request(failing.mAdapter, true);
        request(failing.mAdapter, false);
        // A failed request for earlier items must leave the skip of the next forward page as it
        // was.
        assertEquals(next, request(failing.mAdapter, true));
    }

    /** Asks for a page as soon as the pager's last request has ended; gives the skip asked for. */
    private static String request(DetailPagerAdapter<?> adapter, boolean end) {
        // "-" marks that no request has been made yet. The loop calls requestItems until the skip
        // changes, since a call while an earlier request is still running leaves it unchanged.
        adapter.getRequestParams().put("skip", "-");
        AppRun.waitFor(() -> {
            adapter.requestItems(end);
            return !"-".equals(adapter.getRequestParams().get("skip"));
        }, 20);
        return adapter.getRequestParams().get("skip");
    }

    /** The page on screen */
    private static Fragment shownPage(DetailActivity<?> detail) {
        // The visible page is the DetailPage whose user-visible hint is set; the test fails if
        // there is none.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailPage && f.getUserVisibleHint()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The item of the page on screen */
    private static ItemBean shown(DetailActivity<?> detail) {
        // The item comes from the page's arguments under DetailPage.ITEM.
        return (ItemBean) shownPage(detail).getArguments().getSerializable(DetailPage.ITEM);
    }

    /** The ids of the pager's items, ads left out */
    private static String[] items(DetailActivity<?> detail) {
        // Leaves out DetailAdBean entries whose isAd is set; other DetailAdBean entries are kept.
        return detail.mAdapter.getItems().stream()
                .filter(item -> !(item instanceof DetailAdBean && ((DetailAdBean) item).isAd))
                .map(item -> item.id).toArray(String[]::new);
    }

    /**
     * Depth-first in child order: returns the first view of class c, the given view included, or
     * null.
     */
    private static <V> V find(View v, Class<V> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
