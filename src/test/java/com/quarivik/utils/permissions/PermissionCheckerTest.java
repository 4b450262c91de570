/*
 * Checks PermissionChecker's two paths. From an activity with every permission granted, it calls
 * onFinish and starts nothing. From the application with a permission missing, it starts
 * PermissionActivity, which asks only for what is missing and ends the request with onClose when
 * denied or onFinish when granted. The calls list records the callback's answers in order across a
 * test. ask and answer share the asking field, so answer must follow the ask whose activity it
 * replies to.
 */
package com.quarivik.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private final List<String> calls = new ArrayList<>();
    private final PermissionSimpleCallback callback = new PermissionSimpleCallback() {
        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onClose() {
            calls.add("close");
        }
    };

    private List<PermissionItem> storageAndCamera() {
        return Arrays.asList(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"),
                new PermissionItem(Manifest.permission.CAMERA, "相机"));
    }

    @Test
    public void grantedPermissionsFinishWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);

        PermissionChecker.create(activity).permissions(storageAndCamera()).checkMultiPermission(callback);

        assertEquals(Arrays.asList("finish"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerEndsTheRequest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        // denied: onClose
        ShadowActivity.PermissionsRequest request = ask(app);
        // Storage is already granted, so the request holds camera alone.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        answer(request, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("close"), calls);

        // granted when asked: onFinish
        answer(ask(app), PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("close", "finish"), calls);
    }

    private PermissionActivity asking;

    /** Starts a check from a non-activity context and brings up the activity that asks. */
    private ShadowActivity.PermissionsRequest ask(Application app) {
        PermissionChecker.create(app).permissions(storageAndCamera()).checkMultiPermission(callback);
        // From an application context the checker starts PermissionActivity by intent; building
        // that activity from the intent makes its request, which the shadow records.
        Intent started = shadowOf(app).getNextStartedActivity();
        asking = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        return shadowOf(asking).getLastRequestedPermission();
    }

    private void answer(ShadowActivity.PermissionsRequest request, int result) {
        // One result per requested permission, all the same, as the system hands them back after
        // the dialog.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
