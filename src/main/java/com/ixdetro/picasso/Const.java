package com.ixdetro.picasso;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.ixdetro.util.DeviceUtil;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The app's constants: directories, switches, and the content server's addresses.
 */
public class Const {

    public static class URL {
        /**
         * The content server: the one setting that points the app at a server, the system property
         * androidesk.server, or this machine.
         */
        public static final String HOST = System.getProperty("androidesk.server", "http://localhost:8960");

        public static class Wp {
            /** Wallpapers of several categories at once: ?cids=a,b&skip=&limit=&order= */
            public static final String IMG_LIST_CATE_BATCH = HOST + "/v1/wallpaper/category/batch";
        }
    }

    /**
     * Directories. The app's own folders live under ROOT on the shared external storage; the
     * "external" ones are the app's folder on a second (removable) volume, "" when there is none.
     */
    public static class Dir {
        public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "androidesk";
        /** Download cache (splash images are written here first) */
        public static final String CACHE = ROOT + File.separator + ".cache";
        /** Scratch files: shortcut icons, avatar capture and crop */
        public static final String TEMP = ROOT + File.separator + ".temp";
        /** Ringtones downloaded from the web page before they are set */
        public static final String TEMP_RT = TEMP + File.separator + "ring";
        public static final String LOCAL_SPLASH = ROOT + File.separator + ".splash";
        public static final String LOCAL_APK = ROOT + File.separator + "apk";
        public static final String LOCAL_SCORE_APK = ROOT + File.separator + "scoreapk";
        /** An ad app's apk, formatted with the app's id */
        public static final String AD_APK_PATH = LOCAL_APK + File.separator + "ad_%s.apk";
        /** A score-wall app's apk, formatted with the app's id */
        public static final String SCORE_APK_PATH = LOCAL_SCORE_APK + File.separator + "%s.apk";
        public static final String LOCAL_LW = ROOT + File.separator + "livewallpaper";
        public static final String LOCAL_AVATAR = ROOT + File.separator + "avatar";
        /** The logged-in user's id, written after a social login */
        public static final String UID_DATA_PATH = ROOT + File.separator + ".uid";
        public static final String USER_HEAD_CAPTURE_IMAGE = TEMP + File.separator + "head_capture.jpg";
        public static final String USER_HEAD_CROP_IMAGE = TEMP + File.separator + "head_crop.jpg";

        private static final String WP = "wallpaper";
        private static final String PORTRAIT_WP = "portrait";
        private static final String TEMP_WP = ".temp" + File.separator + "wallpaper";
        private static final String PREVIEW_TEMP = ".temp" + File.separator + "preview";

        /** Downloaded wallpapers */
        public static String getLocalWp() {
            return ROOT + File.separator + WP;
        }

        /** Wallpapers being downloaded (*.jpg.tmp) */
        public static String getLocalTempWp() {
            return ROOT + File.separator + TEMP_WP;
        }

        /** Images made for the wallpaper preview */
        public static String getLocalPreTempPath() {
            return ROOT + File.separator + PREVIEW_TEMP;
        }

        /** Downloaded portrait wallpapers */
        public static String getLocalProtraitWp() {
            return ROOT + File.separator + PORTRAIT_WP;
        }

        public static String getExteranlLocalWp(Context context) {
            return externalDir(context, WP);
        }

        public static String getExternalLocalTempWp(Context context) {
            return externalDir(context, TEMP_WP);
        }

        public static String getExternalLocalPreviewTempPath(Context context) {
            return externalDir(context, PREVIEW_TEMP);
        }

        public static String getExteranlLocalPortraitWp(Context context) {
            return externalDir(context, PORTRAIT_WP);
        }

        /**
         * The folder name under the app's directory on the second storage volume. The system
         * deletes that directory with the app. "" when no second volume is mounted.
         */
        private static String externalDir(Context context, String name) {
            String dir = DeviceUtil.getExternalStorage(context);
            return dir == null ? "" : dir + File.separator + name;
        }
    }

    /**
     * Build switches.
     */
    public static class PARAMS {
        public static final boolean DEBUG = false;
        /** Ads are shown */
        public static final boolean HAS_AD = true;
        /** Nothing grants VIP: the VIP-only paths stay closed. */
        public static final boolean IS_VIP = false;
        /** Set after an avatar upload, so the home and account screens reload the avatar */
        public static boolean IS_CHANGED_AVASTAR_HOME = false;
        public static boolean IS_CHANGED_AVASTAR_ACCOUNT = false;
    }

    public static class UserAgent {
        /**
         * The app's User-Agent: its name and version, then the system's and the device's.
         */
        public static String userAgent(Context context) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return "androidesk/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + ")";
        }
    }

    public static class Web {
        /**
         * A command in a web link's fragment: "#tN", optionally with ":arg,arg,...", up to the
         * next '#'. WebClient splits each match at ':' and ','.
         */
        public static final Pattern CMD_PATTERN = Pattern.compile("#t\\d+(:[^#]*)?");
    }
}
