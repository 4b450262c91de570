/*
 * Follows the lock-screen button on a wallpaper's detail screen through its permission
 * explanation. Setup marks storage mounted, loads the config, grants the storage and phone-state
 * permissions, fetches the wallpaper list, and opens a detail for the third item. After the first
 * press the explanation is closed, which must remove the request button and start nothing. After
 * the second press the test requests permissions through PermissionActivity, denies every one, and
 * waits for the lock-screen preview to start.
 */
package com.ixdetro.picasso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.androidesk.R;
import com.ixdetro.picasso.AppRun;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.wallpaper.WpCustomLockPreviewActivity;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.quarivik.dict.ConfigMapLoaderTest;
import com.quarivik.dict.SharedPrefUtils;
import com.quarivik.utils.permissions.PermissionActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void closeDb() {
        DbHelper.closeDb();
    }

    /**
     * Setting a lock screen first explains the permissions it wants: closing leaves it there; going
     * on asks for the missing ones, and whatever the answer the lock-screen preview opens.
     */
    @Test
    public void theLockScreenExplainsAndAsksForThePermissionsThenGoesOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigMapLoaderTest.loaded();
        // The rate prompt is treated as used up and the user protocol as accepted before the
        // detail opens.
        SharedPrefUtils.put("rateShowTime", 99);
        PrefUtil.putBoolean(app, "key_user_protocol_accept", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(
                NetUtil.requestData(app, UrlUtil.getItemListUrl("wallpaper")));
        // subList(2, 3) is a one-element list holding the third wallpaper, opened at position 0.
        DetailActivity.launch(app, null, null, new ArrayList<>(items.subList(2, 3)), 0);
        DetailActivity<?> detail = Robolectric.buildActivity(DetailActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.settle(300);

        detail.findViewById(R.id.set_sl_btn).performClick();
        detail.findViewById(R.id.iv_close).performClick();
        AppRun.settle(1000);
        // After closing, the request button must be gone from the screen and no activity must have
        // started.
        assertNull(detail.findViewById(R.id.bt_request));
        assertNull(AppRun.nextStarted());

        detail.findViewById(R.id.set_sl_btn).performClick();
        // its tip names each permission the lock screen asks for
        String tip = app.getString(R.string.permission_request_tip);
        // Each of the eight names is checked in the tip text and reported by name if missing.
        for (String name : new String[] {"存储", "定位", "设备识别", "短信", "通讯录", "相机", "麦克风", "通话记录"}) {
            assertTrue(name, tip.contains(name));
        }
        detail.findViewById(R.id.bt_request).performClick();
        Intent asking = AppRun.nextStarted();
        assertEquals(PermissionActivity.class.getName(), asking.getComponent().getClassName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, asking).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // Requesting permissions starts the system's screen; it is taken off the queue here so the
        // later nextStarted sees the preview.
        AppRun.nextStarted(); // the system's permission screen
        // Six permissions are expected in the request, camera among them; storage and phone state
        // were already granted at the start.
        assertEquals(6, request.requestedPermissions.length);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Every entry is denied, filled to the request's own length, to show that the preview
        // opens whatever the answer.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // peekNextStartedActivity only looks, so the intent is still there for nextStarted to
        // take.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent preview = AppRun.nextStarted();
        assertNotNull(preview);
        assertEquals(WpCustomLockPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }
}
