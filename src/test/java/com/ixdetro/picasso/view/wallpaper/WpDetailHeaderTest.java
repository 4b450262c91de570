/*
 * Drives a wallpaper detail page against the test server to check the header's favourite button
 * from end to end. Each test opens a wallpaper through AppRun and waits in loaded until the
 * header's inner view reports isUpdated. It then clicks the favourite TextView and compares its
 * label with the fav, faved or failed strings. The first test also asks the server for the user's
 * favourite list and reopens the same item in a fresh DetailActivity, so the label seen there
 * cannot come from the first page's views.
 */
package com.ixdetro.picasso.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailHeaderInnerView;
import com.ixdetro.picasso.view.common.DetailPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Favouring an item from its detail header: the favourite reaches the server, a detail
 * opened later shows it from the comment answer, and a second tap takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class WpDetailHeaderTest {

    /**
     * Runs once before any test, so both tests talk to the same server and to any favourite state
     * it keeps between them.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theFavouriteReachesTheServerAndShowsOnTheNextVisit() {
        DetailPage<?> page = AppRun.openWallpaper("w5");
        // The favourite list is read from the server after each tap, so the test checks the
        // server's side and not only the label.
        String favourites = "/v1/user/" + UserUtil.getInstance().getUid() + "/favor/wallpaper";
        TextView fav = loaded(page).findViewById(R.id.wp_header_fav);
        // The test needs w5 to start unfavoured, because a click on an already favoured item would
        // take the favourite back instead.
        assertEquals(page.getString(R.string.wp_header_fav), fav.getText().toString());
        fav.performClick();
        // The new label is polled for with a limit of 20 rather than asserted at once, because the
        // click's result arrives after performClick returns.
        AppRun.waitFor(() -> page.getString(R.string.wp_header_faved).equals(fav.getText().toString()), 20);
        // The id is matched with its quotes, so a longer id that only begins with w5 would not
        // count.
        assertTrue(AppRun.call("GET", favourites, null).toString().contains("\"w5\""));

        // the next visit reads the state from the comment answer; a tap there takes it back
        ArrayList<WpBean> items = new ArrayList<WpBean>();
        // The bean comes back from the first page's arguments under DetailPage.ITEM, so the second
        // visit shows the very same wallpaper.
        items.add((WpBean) page.getArguments().getSerializable(DetailPage.ITEM));
        DetailActivity.launch(page.getActivity(), null, null, items, 0);
        // Robolectric does not start launched activities by itself, so the intent recorded by
        // launch is taken with nextStarted and built here.
        FragmentActivity again = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        TextView fav2 = loaded((DetailPage<?>) again.getSupportFragmentManager().getFragments().get(0)).findViewById(R.id.wp_header_fav);
        // No view of the first page is reused, so a faved label here can only come from state
        // loaded for the new page.
        assertEquals(page.getString(R.string.wp_header_faved), fav2.getText().toString());
        fav2.performClick();
        AppRun.waitFor(() -> page.getString(R.string.wp_header_fav).equals(fav2.getText().toString()), 20);
        assertFalse(AppRun.call("GET", favourites, null).toString().contains("\"w5\""));
    }

    @Test
    public void aFavouriteTheServerRefusesIsNotShownAsDone() {
        DetailPage<?> page = AppRun.openWallpaper("w7");
        // The real session is saved, and a value the server should refuse is put in its place; the
        // finally block restores it so later tests keep a working session.
        String session = UserUtil.getSession();
        UserUtil.setSession("expired");
        try {
            TextView fav = loaded(page).findViewById(R.id.wp_header_fav);
            fav.performClick();
            // The refusal is seen only through the latest toast's text, because the label itself
            // must not change.
            AppRun.waitFor(() -> page.getString(R.string.wp_header_fav_failed).equals(ShadowToast.getTextOfLatestToast()), 20);
            assertEquals(page.getString(R.string.wp_header_fav), fav.getText().toString());
        } finally {
            UserUtil.setSession(session);
        }
    }

    /** The page's view, once the first comment answer (with the favourite state) has come */
    private static View loaded(DetailPage<?> page) {
        // The view is returned only after isUpdated turns true, so the fav label is never read in
        // the state it has before the answer arrives.
        DetailHeaderInnerView bar = page.getView().findViewById(R.id.detail_header_menu_inner_ll);
        AppRun.waitFor(bar::isUpdated, 20);
        return page.getView();
    }
}
