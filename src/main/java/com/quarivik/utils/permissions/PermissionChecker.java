package com.quarivik.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: create(context).permissions(list).checkMultiPermission(callback).
 * Permissions already granted are not asked again; the others are asked for in one system
 * request, from PermissionActivity.
 */
public class PermissionChecker {
    private final Context mContext;
    private List<PermissionItem> mPermissions = new ArrayList<>();

    private PermissionChecker(Context context) {
        mContext = context;
    }

    public static PermissionChecker create(Context context) {
        return new PermissionChecker(context);
    }

    public PermissionChecker permissions(List<PermissionItem> permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * onFinish at once when all are granted already; otherwise after the user answered: onFinish
     * when everything was granted, onClose when anything was denied.
     */
    public void checkMultiPermission(PermissionSimpleCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : mPermissions) {
            if (!checkPermission(mContext, item.Permission) && !missing.contains(item.Permission)) {
                missing.add(item.Permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        PermissionActivity.request(mContext, missing.toArray(new String[0]), callback);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
