package com.ixdetro.picasso.download;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of DownloadService: an item's download started, paused or stopped.
 */
public class DownloadCommonUtils {

    /** A live wallpaper's package goes to Const.Dir.LOCAL_LW, named by its id. */
    public static void add(Context context, LwBean bean) {
        DownloadService.start(context, bean.id, bean.metaInfo().type, bean.zipURL,
                Const.Dir.LOCAL_LW + File.separator + bean.id);
    }

    /** An app's apk goes to its apk file. */
    public static void add(Context context, DownloadApkBean item) {
        DownloadService.start(context, item.id, item.metaInfo().type, item.apkURL,
                item.getApkFile().getAbsolutePath());
    }

    public static void pause(Context context, LwBean bean) {
        DownloadService.pause(bean.id);
    }

    /** Stops the apk download of the app with this id, dropping what was downloaded. */
    public static void stopApk(Context context, String id) {
        DownloadService.stop(id);
    }

    public static void stopAll(Context context, List<String> ids) {
        for (String id : new ArrayList<String>(ids)) {
            stopApk(context, id);
        }
    }

    /** When the home screen goes: downloads pause and FileDownloader's service is let go. */
    public static void stopDownloadService(Context context) {
        DownloadService.destroy();
    }
}
