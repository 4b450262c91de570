/*
 * Exercises the home feed page: the row views of three item types, the units and the alert built
 * from the server's homepage answer, taps that start other screens, paging at the end of the list,
 * and a refresh that rebuilds the units. Tests read the page's mUnitViews, mUnitBeans and
 * mChoseUnitBean fields directly. They use AppRun to start the home and to capture the intents
 * that taps start.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.quarivik.dict.ConfigMapLoaderTest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeContentPageTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** A row view loads the item bound to it, even when another view showed the same position last. */
    @Test
    public void eachRowLoadsTheItemBoundToIt() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each type is bound twice, each time to a fresh row at position 0. The second bind checks
        // that a row still loads when the same position was last bound to another view.
        bind(a, LwBean.getMetaInfo(), new LwBean());
        bind(a, LwBean.getMetaInfo(), new LwBean());
        bind(a, PortraitWpBean.getMetaInfo(), new PortraitWpBean());
        bind(a, PortraitWpBean.getMetaInfo(), new PortraitWpBean());
        bind(a, AvatarBean.getMetaInfo(), new AvatarBean());
        bind(a, AvatarBean.getMetaInfo(), new AvatarBean());
    }

    /** Binds the item to a new row at position 0; its thumb starts loading. */
    private static <T extends ItemBean> void bind(Activity a,
            ItemMetaInfo<T> info, T item) {
        View row = info.createItemView(LayoutInflater.from(a), 0, item);
        info.createItemViewHolder(row, 0, item).updateView(a, 0, item);
        // Glide stores its target under this tag once a load starts on the view, so a non-null tag
        // shows that the thumb's load was issued for this row.
        assertNotNull(row.findViewById(R.id.thumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /** The home feed: the server's units and alert above the hot list; taps open what they show; the end loads more. */
    @Test
    public void feedShowsUnitsOpensThemAndLoadsMore() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        HomeContentPage<?> page = (HomeContentPage<?>) MainFragment.getInstance(home).getCurrentPage();
        // Waits up to 30 until both the units and the hot list have content.
        AppRun.waitFor(() -> page.mUnitViews.size() > 0 && page.getItemListAdapter().getCount() > 0, 30);

        // The same homepage answer is fetched directly, to compare its alert message with the
        // popup text.
        JSONObject res = AppRun.call("GET", "/v1/wallpaper/homepage", null).getJSONObject("res");
        assertTrue(home.noticePopWindow.isShowing());
        assertEquals(res.getJSONObject("alert").getString("msg"),
                ((TextView) home.noticePopWindow.getContentView().findViewById(R.id.warn_content)).getText().toString());
        // Each title must equal the unit_title text of one of the unit views.
        for (String title : new String[]{"精选", "推荐", "分类", "专辑", "竖屏推荐", "动态壁纸"}) {
            assertNotNull(title, unit(page, title));
        }
        // The upgrade card is found by its button id anywhere among the unit views.
        assertNotNull("upgrade card", find(page.mUnitViews, R.id.upgrade_ok));

        // the first banner points at album al2
        find(unit(page, "推荐"), R.id.thumb).performClick();
        // The captured intent carries the album as a Parcelable extra under "Album".
        Intent album = AppRun.nextStarted();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("al2", ((AlbumBean) album.getParcelableExtra("Album")).id);
        // The grid's first child is a row group, and that row's first child is the first category
        // cell.
        ViewGroup categories = (ViewGroup) find(unit(page, "分类"), R.id.unit_grid);
        ((ViewGroup) categories.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(CategoryActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // the hot list's end asks for the next page (40 wallpapers, 30 a page)
        int rows = page.getItemListAdapter().getCount();
        // The row count is recorded before scrolling. With 40 wallpapers at 30 a page, the count
        // grows from 30 once the second page of 10 is appended.
        AppRun.scrollToEnd(page);
        AppRun.waitFor(() -> page.getItemListAdapter().getCount() > rows, 30);
    }

    /** A refresh builds the units from the new answer alone: no old rows, no old item in the chosen unit's ad slot. */
    @Test
    public void refreshBuildsTheUnitsAnew() throws Exception {
        Map<String, String> config = ConfigMapLoaderTest.loaded().getResponseMap();
        // The config map is changed in place, so the ad key is removed for the first build and put
        // back in the finally block for later tests.
        String ad = config.remove("adkit_config_6");
        try {
            HomeActivity home = AppRun.startAndAgree();
            HomeContentPage<?> page = (HomeContentPage<?>) MainFragment.getInstance(home).getCurrentPage();
            AppRun.waitFor(() -> page.mUnitViews.size() > 0, 30);
            int views = page.mUnitViews.size();
            // Keeps the object in slot 5 of the chosen unit from before the refresh.
            ItemBean old = page.mChoseUnitBean.contents.get(5);
            config.put("adkit_config_6", ad);
            // With the ad config back, refreshing the chosen unit places the ad in that slot. The
            // key is then removed again before the full refresh.
            page.refreshChoseUnit(); // the ad takes the slot
            config.remove("adkit_config_6");
            page.refreshData();
            AppRun.waitFor(() -> !page.mUnitBeans.isEmpty(), 30);
            // The same number of unit views shows that the old rows were not kept alongside the
            // new ones.
            assertEquals(views, page.mUnitViews.size());
            // Slot 5 must not be the object from before the refresh.
            assertNotSame(old, page.mChoseUnitBean.contents.get(5));
        } finally {
            config.put("adkit_config_6", ad);
        }
    }

    /** The home unit whose title is the given one, or null. */
    private static View unit(HomeContentPage<?> page, String title) {
        for (View v : page.mUnitViews) {
            TextView t = v.findViewById(R.id.unit_title);
            // contentEquals compares against any CharSequence, so a styled title still matches.
            // The first match is returned, and null if there is none.
            if (t != null && title.contentEquals(t.getText())) {
                return v;
            }
        }
        return null;
    }

    private static View find(Iterable<View> views, int id) {
        for (View v : views) {
            // Returns the first view that contains the id among the given views, and null if none
            // does.
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        // This overload takes a single view, such as the result of unit, so calls can chain.
        return v.findViewById(id);
    }
}
