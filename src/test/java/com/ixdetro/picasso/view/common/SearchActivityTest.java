/*
 * Checks search from the home search bar: a keyword's results, its album strip and the full album
 * list, and the history kept between runs of the search screen. The first test compares the page's
 * items and albums with direct server reads through CategoryActivityTest's id helpers. It then
 * rebuilds the screen from the same intent to use the history. The second test feeds a blank
 * keyword, two keywords and a repeat, then checks the history's order, count and clearing.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.KeywordAlbumActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * A keyword finds the server's wallpapers and, above them, two of its albums with "more" for
     * all of them; the keyword is kept in the history, whose tap searches it again.
     */
    @Test
    public void keywordFindsItemsAndAlbumsAndIsKeptInHistory() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.search_bar).performClick();
        Intent open = AppRun.nextStarted();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("风景");
        search.findViewById(R.id.search_tv).performClick();

        KeywordPage<?> page = (KeywordPage<?>) AppRun.currentPage(search);
        AppRun.waitFor(() -> !page.mItems.isEmpty(), 30);
        // Expected ids come from the server's keyword endpoint for the same keyword, URL-encoded
        // as UTF-8, with order=new; the page must list the same ids in the same order.
        assertEquals(CategoryActivityTest.ids("/v1/wallpaper/keyword/%E9%A3%8E%E6%99%AF?order=new", "wallpaper"),
                CategoryActivityTest.ids(page.mItems));
        // Three albums are loaded but the strip shows two: child 1 is visible, and child 2 is
        // either absent or gone.
        assertEquals(3, page.mAlbums.size());
        ViewGroup shown = page.mAlbumLayout.findViewById(R.id.unit_grid);
        assertEquals(View.VISIBLE, shown.getChildAt(1).getVisibility());
        assertEquals(View.GONE, shown.getChildAt(2) == null ? View.GONE : shown.getChildAt(2).getVisibility());

        // "More" opens the keyword album screen, whose list must hold all the loaded albums in the
        // same order.
        page.mAlbumLayout.findViewById(R.id.unit_more).performClick();
        KeywordAlbumActivity albums = Robolectric.buildActivity(KeywordAlbumActivity.class, AppRun.nextStarted()).setup().get();
        ItemListView<?> all = AppRun.shown(albums.findViewById(R.id.keyword_album_content), ItemListView.class);
        AppRun.waitFor(() -> !all.mItems.isEmpty(), 30);
        assertEquals(CategoryActivityTest.ids(page.mAlbums), CategoryActivityTest.ids(all.mItems));
        // A tap on the first album's thumb, through its clickable ancestor, opens the album detail
        // with that album as the Album extra.
        CategoryActivityTest.clickable(all.findViewById(R.id.album_thumb)).performClick();
        Intent album = AppRun.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(all.mItems.get(0).id, ((AlbumBean) album.getParcelableExtra("Album")).id);

        search.finish();
        // Rebuilding from the same intent after finish shows that the history outlives the
        // activity instance.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ListView history = again.findViewById(R.id.search_history_list);
        assertEquals("风景", history.getAdapter().getItem(0));
        // A history tap searches again: it gives the same items as before, and the history layout
        // hides while the results show.
        history.performItemClick(history.getChildAt(0), 0, 0);
        KeywordPage<?> found = (KeywordPage<?>) AppRun.currentPage(again);
        AppRun.waitFor(() -> !found.mItems.isEmpty(), 30);
        assertEquals(CategoryActivityTest.ids(page.mItems), CategoryActivityTest.ids(found.mItems));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(
                again.findViewById(R.id.search_history_layout).getVisibility(),
                again.findViewById(R.id.search_result_layout).getVisibility()));
    }

    /** A blank keyword searches nothing; a repeated keyword moves to the front of the history; clearing empties it. */
    @Test
    public void historyKeepsEachKeywordOnceLatestFirst() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_et);
        // Starts from an empty history so the counts below are exact.
        com.ixdetro.picasso.model.manager.SearchHistoryManager.clearHistoryData(search);
        // The blank keyword adds nothing, and the repeat moves to the front, which leaves the
        // repeated keyword first, then the other: two entries.
        for (String keyword : new String[]{"   ", "猫", "海", "猫"}) {
            box.setText(keyword);
            search.findViewById(R.id.search_tv).performClick();
        }
        search.finish();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = search.findViewById(R.id.search_history_list);
        assertEquals(Arrays.asList("猫", "海"), Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
        assertEquals(2, history.getAdapter().getCount());
        search.findViewById(R.id.search_history_clear).performClick();
        // Clearing empties the adapter at once, without rebuilding the screen.
        assertEquals(0, history.getAdapter().getCount());
    }
}
