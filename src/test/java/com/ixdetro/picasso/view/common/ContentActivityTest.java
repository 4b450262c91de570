/*
 * Opens the ringtone kind from the home's row of kinds and checks its three tabs (categories, "最新"
 * newest and "最热" hottest) against the server lists. It then opens the hottest wallpapers list as
 * a block's "more" button does and checks the paging: the first page holds 30 items, and scrolling
 * to the end loads the rest until the list says there is no more.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * A kind's lists from the home's row of kinds (ringtones): its categories, newest and hottest
     * under tabs; the chosen block's "more" opens the hottest wallpapers, which page on to the end.
     */
    @Test
    public void kindListsUnderTabsPageToTheEnd() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        // The kind row appears only once the home has loaded, so the test waits for it before
        // tapping.
        AppRun.waitFor(() -> home.findViewById(R.id.nav_res_rt) != null, 30);
        home.findViewById(R.id.nav_res_rt).performClick();
        ContentActivity rings = Robolectric.buildActivity(ContentActivity.class, AppRun.nextStarted()).setup().get();
        // The first tab of a kind is its categories.
        ItemListView<?> categories = (ItemListView<?>) AppRun.currentPage(rings);
        AppRun.waitFor(() -> !categories.mItems.isEmpty(), 30);
        assertEquals(CategoryActivityTest.ids("/v1/ringtone/category", "category"), CategoryActivityTest.ids(categories.mItems));
        AppRun.tapTab(rings, "最新");
        ItemListView<?> newest = (ItemListView<?>) AppRun.currentPage(rings);
        AppRun.waitFor(() -> !newest.mItems.isEmpty(), 30);
        assertEquals(CategoryActivityTest.ids("/v1/ringtone?order=new", "ringtone"), CategoryActivityTest.ids(newest.mItems));
        AppRun.tapTab(rings, "最热");
        ItemListView<?> hottest = (ItemListView<?>) AppRun.currentPage(rings);
        AppRun.waitFor(() -> !hottest.mItems.isEmpty(), 30);
        assertEquals(CategoryActivityTest.ids("/v1/ringtone?order=hot", "ringtone"), CategoryActivityTest.ids(hottest.mItems));

        // as the chosen block's "more" does: the hottest wallpapers, 30 a page
        ContentActivity.launch(home, WpBean.getMetaInfo(), 2);
        // The launch above only starts an intent; building it makes the wallpaper list live.
        ContentActivity wallpapers = Robolectric.buildActivity(ContentActivity.class, AppRun.nextStarted()).setup().get();
        ItemListView<?> hot = (ItemListView<?>) AppRun.currentPage(wallpapers);
        AppRun.waitFor(() -> !hot.mItems.isEmpty(), 30);
        // A first page of exactly 30 ids, ads left out.
        assertEquals(30, CategoryActivityTest.ids(hot.mItems).size());
        // Scrolling to the end asks for the next page; the wait ends once more than 30 ids are
        // shown.
        AppRun.scrollToEnd(hot);
        AppRun.waitFor(() -> CategoryActivityTest.ids(hot.mItems).size() > 30, 30);
        // With limit=100 the server returns the whole list in one call, so the paged list must
        // equal it in full and in order, and mNoMore must be set.
        assertEquals(CategoryActivityTest.ids("/v1/wallpaper?order=hot&limit=100", "wallpaper"), CategoryActivityTest.ids(hot.mItems));
        assertTrue(hot.mNoMore);
    }
}
