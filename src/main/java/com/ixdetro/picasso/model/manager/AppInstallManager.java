package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.util.AnalysisUtil;

import java.util.HashMap;

/**
 * The apps downloaded through the app whose install is reported: ApkDownUtil adds the package of
 * a finished apk, and when that package is installed (AppChangeReceiver) the install goes to the
 * analytics as the event named by the item's installType.
 */
public class AppInstallManager {

    private static final HashMap<String, DownloadApkBean> sPkgs = new HashMap<String, DownloadApkBean>();

    public static synchronized void addPkg(String packageName, DownloadApkBean item) {
        sPkgs.put(packageName, item);
    }

    /** Reports the install of a package added before, once. */
    public static synchronized void onInstalled(String packageName) {
        DownloadApkBean item = sPkgs.remove(packageName);
        if (item != null && item.installType != null) {
            AnalysisUtil.eventHasEventURL(item.installType, item.apkURL);
        }
    }
}
