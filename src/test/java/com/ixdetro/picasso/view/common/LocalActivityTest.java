/*
 * Checks the local downloads screen, reached from the person tab, against files written into the
 * download folders. The wallpaper and ringtone folders are emptied first. Then two wallpapers with
 * different modification times and one ringtone are written. The wallpapers are opened, all
 * selected and deleted. The ringtone tab must list its file exactly once, even after switching
 * away and back. ringtones finds the ringtone page among the activity's fragments and counts its
 * rows.
 */
package com.ixdetro.picasso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.view.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void downloadsOfEachKindAreOpenedSelectedAndDeleted() throws Exception {
        // Mounted external storage, so the local pages read the download folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Const.Dir's root stays where the first test put it: other tests' downloads may lie there.
        for (String dir : new String[]{Const.Dir.getLocalWp(), Const.Dir.TEMP_RT}) {
            // listFiles gives null for a missing folder, which the loop guard skips.
            File[] old = new File(dir).listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        File w1 = write(Const.Dir.getLocalWp(), "w1.jpg");
        // w1 is one minute older than w2, so newest-first order puts w2 before w1.
        w1.setLastModified(System.currentTimeMillis() - 60000);
        File w2 = write(Const.Dir.getLocalWp(), "w2.jpg");
        write(Const.Dir.TEMP_RT, "r1.ring");
        // Person tab -> "local": the wallpaper page lists the downloads, newest first.
        HomeActivity home = AppRun.startAndAgree();
        home.findViewById(R.id.nav_persion_ll).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.user_local_layout).performClick();
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, AppRun.nextStarted()).setup().get();
        ListView list = local.findViewById(R.id.list);
        // Both files sit in one row. Child 1 of that row is the second and older file, w1, so the
        // detail must open at w1's index.
        AppRun.waitFor(() -> list.getChildCount() == 1, 10);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        Intent detail = AppRun.nextStarted();
        ArrayList<EntityItemBean> items = detail.getParcelableArrayListExtra("Items");
        // The started detail carries the whole list plus the tapped index, and the entry at that
        // index must be w1's path.
        assertEquals(w1.getPath(), items.get(detail.getIntExtra("ItemIndex", -1)).filePath);
        // Edit, select all, delete, confirm: the files go and the list empties.
        local.findViewById(R.id.right_op).performClick();
        local.findViewById(R.id.local_select_all).performClick();
        local.findViewById(R.id.local_delete).performClick();
        // Confirms the delete dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppRun.waitFor(() -> list.getCount() == 0, 10);
        assertFalse(w1.exists() || w2.exists());
        // The ringtone tab lists the downloaded ringtone.
        ViewGroup tabs = local.findViewById(R.id.local_tabs);
        // Opens the fourth tab, which must list the one ringtone.
        tabs.getChildAt(3).performClick();
        AppRun.waitFor(() -> ringtones(local) == 1, 10);
        // Away and back: the page's view is made anew and lists the ringtone once.
        tabs.getChildAt(0).performClick();
        AppRun.settle(300);
        tabs.getChildAt(3).performClick();
        AppRun.waitFor(() -> ringtones(local) == 1, 10);
    }

    private static int ringtones(LocalActivity local) {
        for (Fragment f : local.getSupportFragmentManager().getFragments()) {
            // Matches the page of the ringtone type that has a view. A page without a view is
            // skipped, and -1 means no such page was found.
            if (f instanceof LocalPage && ((LocalPage<?>) f).getMetaInfo().type == RtBean.getMetaInfo().type
                    && f.getView() != null) {
                return ((ListView) f.getView().findViewById(R.id.list)).getCount();
            }
        }
        return -1;
    }

    private static File write(String dir, String name) throws Exception {
        // Creates the folder if it is missing and writes three bytes, so the file is not empty.
        new File(dir).mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
