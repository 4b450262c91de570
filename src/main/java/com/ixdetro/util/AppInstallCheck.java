/*
 * Checks whether the app may install APKs and, when it may not, sends the user to the system
 * setting that grants this. The check applies only when both the app's target SDK and the device
 * are at API 26 or higher; below that, permission is assumed.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.androidesk.R;

public class AppInstallCheck {

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity(Context context) {
        if (context == null) return;

        Toast.makeText(context, "请允许" + context.getResources().getString(R.string.app_name) + "安装外部来源应用", Toast.LENGTH_LONG).show();
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_INSTALL_SETTINGS);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) return false;
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * When permission is missing, returns false and opens the settings screen as a side effect.
     * The settings result is not awaited here, so a later call is needed to see the new state.
     */
    public static boolean canInstallApk(Context context) {
        boolean isHasPermission = false;
        if ((context.getApplicationInfo().targetSdkVersion >= 26) && (Build.VERSION.SDK_INT >= 26)) {
            isHasPermission = isHasInstallPermissionWithO(context);
            if (!isHasPermission) {
                startInstallPermissionSettingActivity(context);
            }
        } else {
            isHasPermission = true;
        }
        return isHasPermission;
    }

    public static final int REQUEST_CODE_INSTALL_SETTINGS = 901;
}
