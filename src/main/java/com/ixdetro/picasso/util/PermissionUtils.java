/*
 * Checks and requests runtime permissions through PermissionChecker in two sets. The basic pair is
 * storage and phone state. The full set of eight adds location, SMS, contacts, camera, microphone
 * and call log. Each method builds its own list of PermissionItem entries, pairing each permission
 * with a display label. hasAllPermissions shows an explanatory dialog before handing control to
 * the caller's callback. checkAllPermissions performs the request and reports back through
 * CallBack however the request ends.
 */
package com.ixdetro.picasso.util;

import android.Manifest;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.androidesk.R;
import com.quarivik.utils.permissions.PermissionChecker;
import com.quarivik.utils.permissions.PermissionItem;
import com.quarivik.utils.permissions.PermissionSimpleCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 请求基础权限
     */
    public static void checkNecessaryPermissions(Context context, PermissionSimpleCallback callback) {

        // Requests only the two basic permissions; the result goes straight to the caller's
        // callback.
        List<PermissionItem> perList = new ArrayList<>();
        perList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        perList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备识别"));

        PermissionChecker.create(context)
                .permissions(perList).
                checkMultiPermission(callback);
    }

    /**
     * 判断有无基础应该权限
     */
    public static boolean hasNecessaryPermissions(Context context) {

        List<PermissionItem> perList = new ArrayList<>();
        perList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        perList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备识别"));


        // Returns true only if every listed permission is granted. The loop stops at the first
        // denied one, leaving false.
        boolean hasPermission = false;
        for (int i = 0; i < perList.size(); i++) {
            if (PermissionChecker.checkPermission(context, perList.get(i).Permission)) {
                hasPermission = true;
            } else {
                hasPermission = false;
                break;
            }
        }

        return hasPermission;
    }

    public interface PermissionCallback {
        void hasPermission();
    }

    /**
     * 判断所有权限
     */
    public static void hasAllPermissions(Context context, PermissionCallback callback) {


        List<PermissionItem> perList = new ArrayList<>();
        perList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        perList.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, "定位"));
        perList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备识别"));
        perList.add(new PermissionItem(Manifest.permission.READ_SMS, "短信"));
        perList.add(new PermissionItem(Manifest.permission.READ_CONTACTS, "通讯录"));
        perList.add(new PermissionItem(Manifest.permission.CAMERA, "相机"));
        perList.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风"));
        perList.add(new PermissionItem(Manifest.permission.READ_CALL_LOG, "通话记录"));

        // Applies the same all-granted test as hasNecessaryPermissions, here over eight
        // permissions; the first denied one stops the loop.
        boolean hasAllPermission = true;
        for (int i = 0; i < perList.size(); i++) {
            if (PermissionChecker.checkPermission(context, perList.get(i).Permission)) {
                hasAllPermission = true;
            } else {
                hasAllPermission = false;
                break;
            }
        }

        // When everything is already granted, the callback runs at once and no dialog appears.
        if (hasAllPermission) {
            callback.hasPermission();
        } else {
            // setCancelable(false) keeps the dialog open until one of its two buttons is pressed.
            final DialogPlus requestPermissionDialog = DialogPlus.newDialog(context)
                    .setContentHolder(new ViewHolder(R.layout.dialog_all_permission))
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setContentBackgroundResource(R.color.transparent)
                    .setOverlayBackgroundResource(R.color.black_30_transparent)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create();

            // Closing only dismisses the dialog. The callback never runs, so the caller is not
            // told the user declined.
            requestPermissionDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissionDialog.dismiss();
                }
            });

            // The request button dismisses the dialog and then runs the same callback as the
            // all-granted path, leaving the actual request to the caller.
            requestPermissionDialog.findViewById(R.id.bt_request).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissionDialog.dismiss();
                    callback.hasPermission();
                }
            });

            requestPermissionDialog.show();
        }

    }


    /**
     * 请求所有权限
     */
    public static void checkAllPermissions(Context context, final CallBack callBack) {

        List<PermissionItem> perList = new ArrayList<>();
        perList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        perList.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, "定位"));
        perList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备识别"));
        perList.add(new PermissionItem(Manifest.permission.READ_SMS, "短信"));
        perList.add(new PermissionItem(Manifest.permission.READ_CONTACTS, "通讯录"));
        perList.add(new PermissionItem(Manifest.permission.CAMERA, "相机"));
        perList.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风"));
        perList.add(new PermissionItem(Manifest.permission.READ_CALL_LOG, "通话记录"));
        // Both onFinish and onClose lead to afterRequest, so the caller continues whether the user
        // granted, denied or closed the request; a null CallBack is allowed.
        PermissionChecker.create(context)
                .permissions(perList).
                checkMultiPermission(new PermissionSimpleCallback() {

                    @Override
                    public void onFinish() {
                        if (callBack != null) {
                            callBack.afterRequest();
                        }
                    }

                    @Override
                    public void onClose() {
                        if (callBack != null) {
                            callBack.afterRequest();
                        }
                    }
                });
    }

    /**
     * Notified once the full permission request ends either way; it carries no grant result.
     */
    public interface CallBack {
        void afterRequest();
    }
}
