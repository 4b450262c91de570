package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.model.manager.AppInstallManager;
import com.ixdetro.picasso.model.manager.LocalAPKManager;

import java.io.File;
import java.util.Iterator;

/**
 * The home screen's receiver of installs and removals. An install is reported when the app
 * downloaded it, and the apk the app opened the installer with is deleted; a removed app (not
 * one being updated) leaves the app list the screen locker offers.
 */
public class AppChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            AppInstallManager.onInstalled(packageName);
            String apkPath = LocalAPKManager.apkPath(packageName);
            if (apkPath != null) {
                new File(apkPath).delete();
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Iterator<AppBean> apps = ((IxdetroApplication) context.getApplicationContext()).mAllAppItems.iterator();
            while (apps.hasNext()) {
                if (packageName.equals(apps.next().pkgName)) {
                    apps.remove();
                }
            }
        }
    }
}
