/*
 * Checks what the home screen does when it starts and when it ends, against files, preferences and
 * package state that the test lays down first. It writes scratch, ringtone and APK files, marks
 * one APK as installed, and stores a search history and a serialized key-value map. It then starts
 * the home and waits for the cleanup, the install notification and the loaded data. Finally it
 * changes both stores and starts the home again, so that the first one ends and saves.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.task.common.ScanSearchHistoryTask;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The home's housekeeping: at start it empties the scratch folder, offers to install downloaded
 * apps and loads the search history and the key-value map; at its end it saves both.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityHousekeepingTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void startCleansUpAndLoadsTheEndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Left by an earlier run: scratch files, a ringtone in use, two downloaded APKs (one
        // installed since), the search history and the key-value map; a new process holds none.
        File scratch = write(Const.Dir.TEMP + "/wallpaper", "w1.jpg");
        File ring = write(Const.Dir.TEMP_RT, "r1.ring");
        File game = write(Const.Dir.LOCAL_APK, "game.apk");
        File tool = write(Const.Dir.LOCAL_SCORE_APK, "tool.apk");
        // The game APK gets archive info but is not installed, so it should stay on disk and get
        // an install notification.
        apk(game, "com.example.game");
        // The tool APK is installed, so its leftover file is expected to be deleted.
        shadowOf(app.getPackageManager()).installPackage(apk(tool, "com.example.tool"));
        PrefUtil.putString(app, "search_history", "[{\"key\":\"cat\",\"target\":\"\"}]");
        FileUtil.serializableToFile(app, "kv_manager_path", new HashMap<String, String>(Map.of("kv_a", "1")));
        // Clearing the static mHistoryData by reflection makes the history be read again from
        // preferences, as it would be in a new process.
        Field history = SearchHistoryManager.class.getDeclaredField("mHistoryData");
        history.setAccessible(true);
        history.set(null, null);

        AppRun.startAndAgree();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // All four conditions must hold within 20: the scratch file and the installed APK are
        // gone, kv_a is loaded, and notification 400 is posted.
        AppRun.waitFor(() -> !scratch.exists() && !tool.exists() && "1".equals(KVManager.get("kv_a"))
                && shadowOf(nm).getNotification(400) != null, 20);
        // The ringtone in use and the uninstalled APK survive the cleanup.
        assertTrue(ring.exists() && game.exists());
        assertEquals("com.example.game", shadowOf(nm).getNotification(400).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("cat", SearchHistoryManager.getHistoryData(app).get(0).get("key"));

        SearchHistoryManager.addHistoryData(app, "dog");
        KVManager.put("kv_b", "2");
        AppRun.startFromLauncher(); // ends the first home
        // After the first home ends, the saved history holds two entries, cat and dog, and the
        // serialized map file holds kv_b.
        AppRun.waitFor(() -> ScanSearchHistoryTask.getHistory(app).size() == 2 && "2".equals(
                ((Map<?, ?>) FileUtil.unSerializableFromFile(app, "kv_manager_path")).get("kv_b")), 10);
    }

    /** Makes the file the APK of that package. */
    private static PackageInfo apk(File file, String packageName) {
        // Registers a minimal PackageInfo as the archive info for this path, so looking up the
        // file as an archive yields the package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setPackageArchiveInfo(file.getPath(), info);
        return info;
    }

    private static File write(String dir, String name) throws Exception {
        File file = new File(dir, name);
        // The Const folders may not exist yet, so their parents are created first.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
