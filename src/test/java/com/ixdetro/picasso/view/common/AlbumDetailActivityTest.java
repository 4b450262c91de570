/*
 * Opens an album detail screen from album JSON fetched through NetUtil and checks its title, its
 * item list and its favourite button. With a logged-in user, the button must add the album to the
 * user's favourite list on the server and then remove it. Without a user, it and the same button
 * on a list row must only open UserLoginActivity and leave the album's favourite count unchanged.
 * The server lists are read through CategoryActivityTest.ids, and the shown items are compared
 * with ads left out.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.NetUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** An album shows its header and items; its button makes it a favourite of the user on the server, and undoes it. */
    @Test
    public void albumShowsItemsAndIsFavoured() throws Exception {
        HomeActivity home = AppRun.startAndAgree();
        // Favouring goes to the user's list on the server, so the test waits until a user is
        // logged in.
        AppRun.waitFor(UserUtil::isLogin, 20);
        // the home's first album, opened as a tap on it does
        AlbumBean album = AlbumBean.getMetaInfo().getItemFromJson(NetUtil.requestData(home, UrlUtil.getItemDetailUrl("album", "al1")));
        // Starts the screen as the app does; the next line builds the started intent into a live
        // activity.
        AlbumDetailActivity.launch(home, album, album.contentMetaInfo);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, AppRun.nextStarted()).setup().get();
        ItemListView<?> items = AppRun.shown(detail.findViewById(R.id.album_content), ItemListView.class);
        // Items load asynchronously, so they are checked only once the list holds some.
        AppRun.waitFor(() -> !items.mItems.isEmpty(), 30);
        assertEquals(album.title, ((TextView) detail.findViewById(R.id.album_title)).getText().toString());
        // The shown ids must equal the server's list for this album, in order.
        assertEquals(CategoryActivityTest.ids("/v1/album/" + album.id + "/wallpaper", "wallpaper"),
                CategoryActivityTest.ids(items.mItems));

        // Path of the logged-in user's favourite albums, read after each tap.
        String favs = "/v1/user/" + UserUtil.getInstance().getUid() + "/favor/album";
        FavAlbumHomeButton fav = detail.findViewById(R.id.fav_album_home_btn);
        fav.performClick();
        // The button turns selected only after the server answers, so the list is read after that.
        AppRun.waitFor(fav::isSelected, 20);
        assertEquals(Collections.singletonList(album.id), CategoryActivityTest.ids(favs, "album"));
        // A second tap undoes the favourite, leaving the server list empty.
        fav.performClick();
        AppRun.waitFor(() -> !fav.isSelected(), 20);
        assertTrue(CategoryActivityTest.ids(favs, "album").isEmpty());
        assertFalse(fav.isSelected());
    }

    /** Without a login the favourite button opens the login screen and the server is not asked. */
    @Test
    public void favouriteWithoutLoginAsksToLogIn() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        UserUtil.getInstance().setUser(null); // a user of an earlier test is gone with its process
        AlbumBean album = AlbumBean.getMetaInfo().getItemFromJson(NetUtil.requestData(app, UrlUtil.getItemDetailUrl("album", "al2")));
        // Builds the intent by hand with the "Album" and "MetaInfo" extras, so no home or login is
        // set up.
        android.content.Intent open = new android.content.Intent(app, AlbumDetailActivity.class)
                .putExtra("Album", (android.os.Parcelable) album).putExtra("MetaInfo", album.contentMetaInfo);
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.fav_album_home_btn).performClick();
        AppRun.settle(300);
        // The next started activity must be the login screen.
        assertEquals(com.ixdetro.picasso.view.user.UserLoginActivity.class.getName(),
                AppRun.nextStarted().getComponent().getClassName());
        assertFalse(detail.findViewById(R.id.fav_album_home_btn).isSelected());
        // The album's favourite count, fetched again from the server, must equal the count read
        // before the tap.
        assertEquals(album.favs, AlbumBean.getMetaInfo().getItemFromJson(
                NetUtil.requestData(app, UrlUtil.getItemDetailUrl("album", "al2"))).favs);

        // so does the button of a listed album whose kind the app doesn't know
        album.contentMetaInfo = null;
        // Builds and binds a list row through the album meta info, as a list does, so its own
        // favourite button can be tapped.
        android.view.View row = AlbumBean.getMetaInfo().createItemView(android.view.LayoutInflater.from(detail), 0, album);
        AlbumBean.getMetaInfo().createItemViewHolder(row, 0, album).updateView(detail, 0, album);
        row.findViewById(R.id.fav_album_home_btn).performClick();
        AppRun.settle(300);
        assertEquals(com.ixdetro.picasso.view.user.UserLoginActivity.class.getName(),
                AppRun.nextStarted().getComponent().getClassName());
    }
}
