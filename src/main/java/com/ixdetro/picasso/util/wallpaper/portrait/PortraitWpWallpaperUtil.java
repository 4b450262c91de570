package com.ixdetro.picasso.util.wallpaper.portrait;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.util.DeviceUtil;

import java.io.File;

/**
 * Where downloaded portrait wallpapers are kept: "&lt;id&gt;.jpg" in the portrait folder, on the
 * second storage volume when the download setting asks for it and one is mounted.
 */
public class PortraitWpWallpaperUtil {

    private PortraitWpWallpaperUtil() {
    }

    /**
     * The path a portrait wallpaper is downloaded to. The folder is made, so the path can be
     * written at once.
     */
    public static String getPortraitWpPath(Context context, CharSequence id) {
        String dir;
        if (WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context)) {
            dir = Const.Dir.getExteranlLocalPortraitWp(context);
        } else {
            dir = Const.Dir.getLocalProtraitWp();
        }
        new File(dir).mkdirs();
        return dir + File.separator + id + ".jpg";
    }

    /**
     * Whether the portrait wallpaper was downloaded already, to either volume.
     */
    public static boolean portraitWpExists(Context context, String id) {
        if (new File(Const.Dir.getLocalProtraitWp(), id + ".jpg").exists()) {
            return true;
        }
        String exDir = Const.Dir.getExteranlLocalPortraitWp(context);
        return !TextUtils.isEmpty(exDir) && new File(exDir, id + ".jpg").exists();
    }
}
