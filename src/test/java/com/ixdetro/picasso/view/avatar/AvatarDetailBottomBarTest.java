/*
 * Follows one avatar from the avatar list to its detail page, through a download, setting it as
 * the QQ avatar, and deleting it from the local avatars. One test walks the whole flow because
 * each step needs the previous one: the downloaded file is the one the QQ requests must name and
 * the one the delete must remove. QQ calls are checked through Tencent.REQUESTS, a list of request
 * Bundles whose last entry is the latest call. Helpers find the visible local avatar page and the
 * first tappable view of a grid row.
 */
package com.ixdetro.picasso.view.avatar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.FileProvider7;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Avatars: an avatar of the list is downloaded from its detail page and set as the QQ
 * avatar once signed in with QQ; the local avatars set it too, and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarDetailBottomBarTest {

    /**
     * Application used for strings, the QQ token and the FileProvider7 URIs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void storage() {
        // Marks external storage as mounted before each test, since the download is written under
        // Const.Dir.LOCAL_AVATAR and listed from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void anAvatarIsDownloadedSetAsTheQqAvatarAndDeletedLocally() {
        // Tapping the avatar entry of the home starts a ContentActivity, which the next line
        // builds from that started intent.
        AppRun.startAndAgree().findViewById(R.id.nav_res_avatar).performClick();
        ContentActivity list = Robolectric.buildActivity(ContentActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.tapTab(list, "全部");
        // A one-slot array lets the wait lambda keep the page it found. The wait ends once the
        // page has more than one child, that is, once rows are laid out.
        ContentPage<?>[] page = new ContentPage<?>[1];
        AppRun.waitFor(() -> (page[0] = (ContentPage<?>) AppRun.currentPage(list)).getChildCount() > 1, 20);
        ((ViewGroup) page[0].getChildAt(0)).getChildAt(0).performClick();
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);

        detail.findViewById(R.id.avatar_download_btn).performClick();
        // The success toast marks the end of the download.
        AppRun.waitFor(() -> app.getString(R.string.avatar_down_succ).equals(ShadowToast.getTextOfLatestToast()), 20);
        File[] saved = new File(Const.Dir.LOCAL_AVATAR).listFiles();
        // Exactly one file is expected, so the folder must hold no avatars from before.
        assertEquals(1, saved.length);

        // Without a QQ token the set button must only show the toast and add no request; comparing
        // the size of REQUESTS before and after proves no request went out.
        TencentUtils.getInstance().clearQqToken(app);
        int requests = Tencent.REQUESTS.size();
        detail.findViewById(R.id.avatar_set_qq_btn).performClick();
        assertEquals("请使用QQ登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Tencent.REQUESTS.size());
        // Logs in with QQ with scope "all", after which the same button sends a setAvatar request.
        TencentUtils.getInstance().getTencent(app).login(detail, "all", null);
        detail.findViewById(R.id.avatar_set_qq_btn).performClick();
        assertSetAvatar(saved[0]);

        // Opens the local files screen, built from the intent it starts.
        detail.findViewById(R.id.imageButton2).performClick();
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, AppRun.nextStarted()).setup().get();
        LocalPage<?>[] avatars = new LocalPage<?>[1];
        // Waits for the visible local page of the avatar type whose adapter already holds at least
        // one item.
        AppRun.waitFor(() -> (avatars[0] = shownLocalPage(local)) != null && avatars[0].getAdapter() != null
                && avatars[0].getAdapter().getCount() > 0, 20);
        ListView grid = AppRun.shown(avatars[0].getView(), ListView.class);
        // Robolectric does not lay out ListView rows by itself; populateItems creates them so that
        // child 0 exists.
        shadowOf(grid).populateItems();
        firstClickable(grid.getChildAt(0)).performClick();
        AvatarDetailLocalActivity mine = Robolectric.buildActivity(AvatarDetailLocalActivity.class, AppRun.nextStarted()).setup().get();
        mine.findViewById(R.id.avatar_local_qq_btn).performClick();
        assertSetAvatar(saved[0]);
        // The delete asks first; the positive button of the latest dialog confirms it, and the
        // activity finishing marks the end.
        mine.findViewById(R.id.avatar_local_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.waitFor(mine::isFinishing, 20);
        assertFalse(saved[0].exists());
    }

    /** The last QQ request set the avatar to this file. */
    private void assertSetAvatar(File file) {
        // Lets the request reach REQUESTS before the last entry is read.
        AppRun.settle(100);
        Bundle request = Tencent.REQUESTS.get(Tencent.REQUESTS.size() - 1);
        assertEquals("setAvatar", request.getString("action"));
        // The picture must be the FileProvider7 URI of the file, not a plain file URI.
        assertEquals(FileProvider7.getUriForFile(app, file), request.<Uri>getParcelable("picture"));
    }

    /**
     * Returns the visible LocalPage whose meta type is the avatar type, or null while it is not
     * there yet.
     */
    private static LocalPage<?> shownLocalPage(LocalActivity local) {
        for (androidx.fragment.app.Fragment fragment : local.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalPage && fragment.getUserVisibleHint()
                    && ((LocalPage<?>) fragment).getMetaInfo().type == AvatarBean.getMetaInfo().type) {
                return (LocalPage<?>) fragment;
            }
        }
        return null;
    }

    /**
     * Depth-first in child order: returns the view itself if it has a click listener, otherwise
     * the first such descendant, or null when there is none.
     */
    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
