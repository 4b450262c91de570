package com.ixdetro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixdetro.picasso.shortcut.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about this app and the other apps on the device, read through the context.
 */
public class CtxUtil {

    /** The manifest meta-data that names the channel the build is published on. */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL, or "" when the manifest has none.
     */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(CHANNEL_KEY) != null) {
                return String.valueOf(meta.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the package is on the device; an empty name is never installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's launcher activity in a new task; nothing happens when it has none.
     */
    public static void launchAppFormPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The package name inside an APK file, or null when the file is not a readable APK.
     */
    public static String getLocalApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    public static void closeDBCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Sends the action to this app's own receivers.
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The shortcut apps the screen locker offers before the user picks any: the device's dialer,
     * messages, camera and browser, those of them that have a default app (with no default, the
     * system's chooser in package "android" answers, and that is left out).
     */
    public static List<AppItem> getDefaultAppItem(Context context) {
        Intent[] intents = new Intent[] {
                new Intent(Intent.ACTION_DIAL),
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING),
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER) };
        PackageManager pm = context.getPackageManager();
        List<AppItem> items = new ArrayList<AppItem>();
        for (Intent intent : intents) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
                continue;
            }
            ActivityInfo activity = info.activityInfo;
            items.add(new AppItem(context, AppItem.APP, String.valueOf(info.loadLabel(pm)),
                    activity.packageName, activity.name));
        }
        return items;
    }
}
