package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links: an androidesk:// link given to the app reaches the running home screen, which
 * opens the item, album, subject, web page or user it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test, so that everything AppRun provides is in place
        // before a home screen is started.
        AppRun.server();
    }

    @Test
    public void linksOpenWhatTheyName() {
        // The single home instance that every open() call below hands its link to.
        HomeActivity home = AppRun.startAndAgree();

        // The "portrait" segment chooses the item class and the last segment its id, so this link
        // is expected to carry a PortraitWpBean with id "p2".
        Intent detail = open(home, "androidesk://detail/portrait/p2");
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Items travel as a parcelable list under "Items", and the linked item is its first entry.
        ItemBean item = (ItemBean) detail.getParcelableArrayListExtra("Items").get(0);
        assertEquals(PortraitWpBean.class, item.getClass());
        assertEquals("p2", item.id);

        Intent album = open(home, "androidesk://album/wp/al1");
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("al1", ((AlbumBean) album.getParcelableExtra("Album")).id);

        Intent subject = open(home, "androidesk://subject/sj1");
        assertEquals(WebActivity.class.getName(), subject.getComponent().getClassName());
        // A subject link carries only an id, and the app builds the page address from
        // Const.URL.HOST, giving HOST + "/web/subject/sj1" here.
        assertEquals(Const.URL.HOST + "/web/subject/sj1", subject.getStringExtra("key_url"));

        String page = Const.URL.HOST + "/web/discover?tab=1";
        // The query of the link is everything after its first '?', so the url parameter keeps the
        // page's own "?tab=1" and must come through unchanged.
        assertEquals(page, open(home, "androidesk://web?url=" + page).getStringExtra("key_url"));

        Intent user = open(home, "androidesk://user/u2");
        assertEquals(AnotherHomeActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u2", ((UserBean) user.getParcelableExtra("key_user")).id);
    }

    /** Gives the link to the app as another app would, and returns the screen it opened. */
    private static Intent open(HomeActivity home, String link) {
        // The intent another app would send: ACTION_VIEW with the link as its data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        String taker = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name;
        // The package manager resolves the intent from the manifest, so this fails if
        // SchemeActivity stops declaring the scheme.
        assertEquals(SchemeActivity.class.getName(), taker);
        Robolectric.buildActivity(SchemeActivity.class, view).setup();
        // SchemeActivity does not open the target itself; it must forward to HomeActivity.
        Intent toHome = AppRun.nextStarted();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // the home screen is single-task: the system hands it the intent
        home.onNewIntent(toHome);
        // Gives the home time to act on the intent before the next started intent is read.
        AppRun.settle(50);
        return AppRun.nextStarted();
    }
}
