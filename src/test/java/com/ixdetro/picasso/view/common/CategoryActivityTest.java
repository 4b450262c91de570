/*
 * Checks the home's category tab, then one category's newest and hottest tabs, each against the
 * matching server list. Helpers shared with other tests read ids from a server list, read ids from
 * a shown list with ads left out, and find the tappable view around a given view.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.view.HomeActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The home's category tab lists the categories; one opens its newest and its hottest items. */
    @Test
    public void categoryTabOpensCategoryItems() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        AppRun.tapTab(home, "分类");
        // The page under the tapped tab, which holds the loaded categories.
        CategoryPage categories = (CategoryPage) AppRun.currentPage(home);
        AppRun.waitFor(() -> !categories.mItems.isEmpty(), 30);
        assertEquals(ids("/v1/wallpaper/category", "category"), ids(categories.mItems));

        // The thumb itself may have no listener, so the tap goes to its nearest tappable parent.
        clickable(categories.findViewById(R.id.thumb)).performClick();
        Intent open = AppRun.nextStarted();
        // The id of the opened category, used to build the paths of its server lists.
        String cid = ((CategoryBean) open.getParcelableExtra("Category")).id;
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        // The first page is expected to show order=new, and the tab "最热" switches to order=hot.
        ItemListView<?> newest = (ItemListView<?>) AppRun.currentPage(category);
        AppRun.waitFor(() -> !newest.mItems.isEmpty(), 30);
        assertEquals(ids("/v1/wallpaper/category/" + cid + "?order=new", "wallpaper"), ids(newest.mItems));

        AppRun.tapTab(category, "最热");
        ItemListView<?> hottest = (ItemListView<?>) AppRun.currentPage(category);
        AppRun.waitFor(() -> !hottest.mItems.isEmpty(), 30);
        assertEquals(ids("/v1/wallpaper/category/" + cid + "?order=hot", "wallpaper"), ids(hottest.mItems));
    }

    /** The ids of a server list. */
    static List<String> ids(String path, String key) throws Exception {
        // Expects the JSON shape {"res": {key: [{"id": ...}, ...]}} and keeps the ids in server
        // order.
        JSONArray list = AppRun.call("GET", path, null).getJSONObject("res").getJSONArray(key);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** The ids of the items a list shows, the ads between them left out. */
    static List<String> ids(List<? extends ItemBean> items) {
        List<String> ids = new ArrayList<>();
        for (ItemBean item : items) {
            // Leaves out items marked as ads, items of resType 1128, and items with a null or
            // empty id.
            if (!item.isAdBean && item.resType != 1128 && item.id != null && !item.id.isEmpty()) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    /** The view, or the nearest parent of it, that takes taps. */
    static View clickable(View v) {
        // Walks up the parents until one has a click listener; some ancestor must have one, since
        // the walk has no other end.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
