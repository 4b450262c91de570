/*
 * Static helpers for applying wallpapers and for building wallpaper file paths. An image can be
 * applied from a file path, a byte array or a Bitmap through WallpaperManager. The path variant
 * first reads only the image bounds. It applies the file bytes unchanged when the size already
 * fits the screen or no downsampling is needed; otherwise it decodes with a sample size and passes
 * the Bitmap to the Bitmap overload, which re-encodes it as PNG. getInSampleSize and
 * getBitmapByFile share the same sample-size arithmetic. The path helpers choose internal or
 * external directories from a preference and storage availability, and create missing directories
 * as a side effect.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileProvider7;
import com.ixdetro.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 关于壁纸的各种静态方法
 *
 */
public class WpWallpaperUtil {

    private static final String tag = "WpWallpaperUtil";

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private WpWallpaperUtil(){}

    /**
     * Resolves the activity that would answer a HOME intent and returns its package name. If
     * resolveActivity returns null, the field access throws NullPointerException, which is caught,
     * so the result falls back to "unknown".
     */
    public static String getCurrentLauncher(Context context){
        String currentHomePackage = "unknown";
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            currentHomePackage = res.activityInfo.packageName;
        }catch (Exception e){
            e.printStackTrace();
            currentHomePackage = "unknown";
        }
        return currentHomePackage;
    }

    /**
     * A null stream gives false without touching the wallpaper; an IOException from setStream
     * propagates to the caller.
     */
    private static boolean setWpStream(WallpaperManager wpm, InputStream is) throws IOException {
        if (is == null) return false;

        wpm.setStream(is);
        return true;
    }

    /**
     * 设置wallpaper，自己进行裁剪压缩
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean setWallpaper(Context context, String path) {
        // Flow: returns false for a null path, a missing file or a missing WallpaperManager. If
        // the bounds match the screen or no downsampling is needed, the raw file stream is applied
        // as is; otherwise the image is decoded smaller and applied through the Bitmap overload.
        boolean result;
        InputStream is = null;
        if (path == null) return false;
        LogUtil.i(tag, "setWallpaper -> " + path);
        try {
            WallpaperManager instance = WallpaperManager.getInstance(context);
            if (instance == null) return false;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            File file = new File(path);
            if (!file.exists()) return false;
            is = new FileInputStream(path);
            // Bounds are read through the path rather than through is, so the stream stays unread
            // at its start for setStream or decodeStream below.
            BitmapFactory.decodeFile(path, opts);
            // A match on either twice the display width or the display width, at display height,
            // means the original bytes can be applied with no scaling.
            if (MarchWH(context, opts.outWidth, opts.outHeight)) {
                // The outHeight check avoids a division by zero. Example: a 1080x1920 image on a
                // 1920-high display suggests a width of 1080*1920/1920 = 1080.
                if (opts.outHeight != 0 && WpDisplayUtil.isXiaoMi()) {
                    instance.suggestDesiredDimensions(opts.outWidth * DeviceUtil.getDisplayH(context) / opts.outHeight, DeviceUtil.getDpiHeight(context));
                }
                result = setWpStream(instance, is);
                return result;
            }
            // floor=true rounds both ratios down, so scaling happens only once the image is at
            // least twice the target in the larger ratio, or when the pixel cap applies.
            int sampleSize = getInSampleSize(context, opts, true);
            // A sample size of 1 would decode at full size, so the undecoded file stream is
            // applied instead, which avoids a PNG re-encode.
            if (sampleSize == 1) {
                LogUtil.i(tag, "setWallpaper", "no need scale, then use setStream instead.");
                if (opts.outHeight != 0 && WpDisplayUtil.isXiaoMi()) {
                    instance.suggestDesiredDimensions(opts.outWidth * DeviceUtil.getDisplayH(context) / opts.outHeight, DeviceUtil.getDpiHeight(context));
                }
                result = setWpStream(instance, is);
                return result;
            }
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            // decodeStream returns null on undecodable data; getWidth then throws
            // NullPointerException, which the generic catch turns into false.
            Bitmap cropBitmap = BitmapFactory.decodeStream(is, null, opts);
            LogUtil.i(tag, "setWallpaper cropBitmap.getWidth() = " + cropBitmap.getWidth() + ", cropBitmap.getHeight() = " + cropBitmap.getHeight());
            // The Bitmap overload re-encodes the bitmap and suggests its width as the wallpaper
            // width.
            result = setWallpaper(context, cropBitmap);
        } catch (OutOfMemoryError e) {
            // Out-of-memory is reported as false after requesting a garbage collection.
            System.gc();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream on every exit after it was opened, including the early returns
            // inside the try.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Tries three ways in order. First it launches the system gallery's wallpaper activity with
     * ATTACH_DATA; this returns true once startActivity does not throw, which does not mean the
     * wallpaper was applied. Next it applies a double-width bitmap. Last it falls back to the path
     * overload.
     */
    public static boolean setHuaweiWallpaper(Context context, String filepath){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            FileProvider7.setIntentDataAndType(context, intent, "image/*", new File(filepath), true);
            intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
            context.startActivity(intent);
            return true;
        }catch (Exception e){
        }
        try{
            // 画到两倍宽的位图上再设置
            Bitmap source = BitmapFactory.decodeFile(filepath);
            // Example: a 1080x1920 source gives a 2160x1920 target with the image drawn at the
            // left and the right half left empty. A null decode throws here and is swallowed.
            Bitmap target = Bitmap.createBitmap(source.getWidth() * 2, source.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(source, 0, 0, null);
            boolean result = setWallpaper(context, target);
            if (result) {
                return result;
            }
        }catch (Exception | OutOfMemoryError e){
        }
        // Reached when both earlier attempts threw or the Bitmap attempt returned false.
        return setWallpaper(context, filepath);
    }


    /**
     * 设置壁纸
     *
     * @param context
     * @param data byte[]数据流
     * @return
     */
    public static boolean setWallpaper(Context context, byte[] data) {
        // Passes the bytes straight to setStream, with no size check, scaling or dimension
        // suggestion.
        InputStream is = null;
        if (data == null) return false;
        try {
            WallpaperManager instance = WallpaperManager.getInstance(context);
            is = new ByteArrayInputStream(data);
            instance.setStream(is);
            return true;
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置壁纸
     *
     * @param context
     * @param cropBitmap
     * @return
     */
    public static boolean setWallpaper(Context context, Bitmap cropBitmap) {
        // A null or recycled bitmap gives false before any encoding.
        if (cropBitmap == null || cropBitmap.isRecycled()) return false;

        boolean result = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);//压缩位图
            byte[] bitmapByte = baos.toByteArray();
            ByteArrayInputStream isBm = new ByteArrayInputStream(bitmapByte);//创建字节数组输入流
            WallpaperManager instance = WallpaperManager.getInstance(context);
            instance.suggestDesiredDimensions(cropBitmap.getWidth(), DeviceUtil.getDpiHeight(context));
            // isBm is never null here, so setWpStream cannot return false. The result becomes true
            // once setStream returns without throwing.
            setWpStream(instance, isBm);
            result = true;
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return result;
    }

    /**
     * Posts a Message carrying what and obj to the handler; a null handler makes this a no-op.
     */
    private static void sendMsg(Handler handler, int what, Object obj) {
        if (handler == null) return;
        final Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Example on a 1080x1920 display: 2160x1920 and 1080x1920 both return true, and any other size
     * returns false.
     */
    public static boolean MarchWH(Context context, int w, int h) {
        int wallpaperWidth = DeviceUtil.getDisplayW(context) * 2;
        int wallpaperHeight = DeviceUtil.getDisplayH(context);
        LogUtil.i(tag, "MarchWH", "bitmap by seted " + w + "*" + h + "   wallpaper" + wallpaperWidth + "*" + wallpaperHeight);
        if (wallpaperWidth == w && wallpaperHeight == h) {
            return true;
        } else if (wallpaperWidth / 2 == w && wallpaperHeight == h) {
            return true;
        }
        return false;
    }

    /**
     * The target is twice the display width at display height. The area ratio is
     * sqrt(imagePixels/targetPixels) and the edge ratio is imageWidth/targetWidth; the larger one,
     * rounded by floor or half-up, is normalized by computeSampleSize. Example: a 4320x3840 image
     * against 2160x1920 gives an area ratio of sqrt(4) = 2 and an edge ratio of 2, so the result
     * is 2.
     */
    public static int getInSampleSize(Context context, BitmapFactory.Options opt, boolean floor) {
        int wallpaperW = DeviceUtil.getDisplayW(context) * 2;
        int wallpaperH = DeviceUtil.getDisplayH(context);
        int wallpaperE = Math.max(wallpaperW, wallpaperH);
        int wallpaperS = wallpaperW * wallpaperH;
        int defaultSampleSize = 1;

        // A zero or negative display size skips the ratios, leaving 1.
        if (wallpaperS > 0 && wallpaperE > 0) {
            double sqrValue = Math.sqrt((opt.outHeight * opt.outWidth) / (double) wallpaperS);
            double widthValue = opt.outWidth / (double) wallpaperW;
            int areaSampleSize = (int) (floor ? Math.floor(sqrValue) : sswr(sqrValue, 0));
            int edgeSampleSize = (int) (floor ? Math.floor(widthValue) : sswr(widthValue, 0));
            defaultSampleSize = Math.max(areaSampleSize, edgeSampleSize);
        }
        // A ratio that rounds to 0, because the image is smaller than the target, becomes 1 here.
        defaultSampleSize = computeSampleSize(defaultSampleSize);
        // Only when the result is 1, the size doubles and the pixel count quarters while the count
        // exceeds 0x400000 (4,194,304). Example: 3000x2000 = 6,000,000 gives 2, and the count
        // drops to 1,500,000.
        if (defaultSampleSize == 1)
            for (int length = opt.outHeight * opt.outWidth;
                    length > 0x400000; defaultSampleSize = defaultSampleSize << 1, length = length >> 2) {
            }
        return defaultSampleSize;
    }

    public static Bitmap getDefaultBitmapByImageFile(Context context, File file, boolean floor) {
        // Decodes for a target twice the display width at display height.
        return getBitmapByImageFile(context, file, DeviceUtil.getDisplayW(context) * 2, DeviceUtil.getDisplayH(context), floor);
    }

    public static Bitmap getBitmapByImageFile(Context context, File file, int tagW, int tagH, boolean floor) {
        BitmapFactory.Options options = getOptions(file.getAbsolutePath());
        return getBitmapByFile(context, file, options, tagW, tagH, floor);
    }

    /**
     * Returns options holding only outWidth, outHeight and inJustDecodeBounds=true; callers reuse
     * this object for the real decode.
     */
    public static BitmapFactory.Options getOptions(String wallpaperPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wallpaperPath, options);
        return options;
    }

    /**
     * 按配置的屏幕分辨率或者最小值获取图片
     */
    public static Bitmap getBitmapByFile(Context context, File file, BitmapFactory.Options options,
            int displayW, int displayH, boolean floor) {
        // Uses the same sample-size rules as getInSampleSize, but against the caller's target
        // size. Null options decode at full size. Returns null for a missing file, a failed
        // decode, out-of-memory or any exception.
        if (!file.exists()) return null;
        Bitmap bm;
        int defaultSampleSize;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            if (options == null) {
                defaultSampleSize = 1;
            } else {
                int wallpaperE = Math.max(displayW, displayH);
                int wallpaperS = displayW * displayH;
                double sqrValue = 0;
                double widthValue = 0;
                int areaSampleSize = 0;
                int edgeSampleSize = 0;
                int maxSampleSize;
                // A zero or negative target size skips the ratios and uses 1 before normalizing.
                if (wallpaperS > 0 && wallpaperE > 0) {
                    sqrValue = Math.sqrt((options.outHeight * options.outWidth) / (double) wallpaperS);
                    widthValue = options.outWidth / (double) displayW;
                    areaSampleSize = (int) (floor ? Math.floor(sqrValue) : sswr(sqrValue, 0));
                    edgeSampleSize = (int) (floor ? Math.floor(widthValue) : sswr(widthValue, 0));
                    maxSampleSize = Math.max(areaSampleSize, edgeSampleSize);
                } else {
                    maxSampleSize = 1;
                }
                defaultSampleSize = computeSampleSize(maxSampleSize);
                if (defaultSampleSize == 1)
                    for (int length = options.outHeight * options.outWidth;
                            length > 0x400000; defaultSampleSize = defaultSampleSize << 1, length = length >> 2) {
                    }
                LogUtil.i(tag, "getBitmapByFile",
                        "clear:" + floor + " iss:" + maxSampleSize + "->" + defaultSampleSize
                                + " desire:" + displayW + "x" + displayH + " pic:"
                                + options.outWidth + "x" + options.outHeight + " sampleByTotal:"
                                + areaSampleSize + " sampleByEdge:" + edgeSampleSize);
                // The same options object is switched from a bounds-only decode to a real decode
                // at the chosen sample size.
                options.inSampleSize = defaultSampleSize;
                options.inJustDecodeBounds = false;
            }
            // At sample size 1 the stream is decoded without options, so no other option fields
            // apply.
            if (defaultSampleSize == 1) {
                LogUtil.i(tag, "inSampleSize = " + defaultSampleSize);
                bm = BitmapFactory.decodeStream(fs);
            } else {
                LogUtil.i(tag, "inSampleSize = " + defaultSampleSize);
                bm = BitmapFactory.decodeStream(fs, null, options);
            }

            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes above 8 round up to a multiple of 8; others round up to a power of two. Examples: 3
     * gives 4, 5 gives 8, 9 gives 16, 17 gives 24, and 0 or any negative gives 1.
     */
    public static int computeSampleSize(int sampleSize) {
        if (sampleSize > 8) sampleSize = (sampleSize + 7) / 8 * 8;
        else {
            int i = 1;
            while (i < sampleSize) i <<= 1;
            sampleSize = i;
        }
        return sampleSize;
    }

    private static double sswr(double v, int scale) {
        // Going through Double.toString keeps the printed decimal value. Dividing by 1 at the
        // given scale applies HALF_UP rounding, so 2.5 gives 3.0 and 1.49 gives 1.0.
        BigDecimal b1 = new BigDecimal(Double.toString(v));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 是否有自下载的壁纸
     */
    public static boolean isExistWallpapers(Context context) {
        // Checks the internal directory first; the external one is checked only if the internal
        // one is empty or absent.
        return isLocalExistWp() || isExLocalExistWp(context);
    }

    /**
     * 是否有自下载的壁纸
     */
    public static boolean isLocalExistWp() {
        String path = Const.Dir.getLocalWp();
        File file = new File(path);
        // Any entry counts, whether file or subdirectory; an unlistable directory gives null and
        // so false.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有自下载的壁纸
     */
    public static boolean isExLocalExistWp(Context context) {
        String path = Const.Dir.getExteranlLocalWp(context);
        // An empty external directory path means no external storage location, so the result is
        // false.
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 壁纸下载时的临时文件路径
     *
     * @param fileName
     * @return
     */
    public static String getLocalWpTempPath(Context context, String fileName) {
        // External storage is used only when the preference asks for it and the device reports
        // external storage; otherwise the internal path is used.
        if (WpPrefUtil.isDownloadToExStorage(context)
                && DeviceUtil.hasExternalStorage(context)) {
            return getWpExLocalTempPath(context, fileName);
        } else {
            return getWpLocalTempPath(fileName);
        }
    }

    public static String getWpLocalTempPath(String fileName) {
        String path = Const.Dir.getLocalTempWp();
        File file = new File(path);
        // Creates the directory as a side effect; the result of mkdirs is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Example: fileName "abc" gives "<temp dir>/abc.jpg.tmp".
        path += File.separator + fileName + ".jpg.tmp";
        return path;
    }

    public static String getWpExLocalTempPath(Context context, String fileName) {
        String path = Const.Dir.getExternalLocalTempWp(context);
        // An empty string signals that no external directory exists, so callers must check for it
        // before use.
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path += File.separator + fileName + ".jpg.tmp";
        return path;
    }

    /**
     * 壁纸是否存在
     *
     * @param fileName
     * @return
     */
    public static boolean wpExists(Context context, String fileName) {
        // Looks in both locations whatever the storage preference says, internal first.
        File file = new File(getWpLocalPath(fileName));
        if (file.exists()) return true;

        String wpExLocalPath = getWpExLocalPath(context, fileName);
        if (TextUtils.isEmpty(wpExLocalPath)) return false;
        file = new File(wpExLocalPath);
        if (file.exists())return true;

        return false;
    }

    /**
     * 壁纸存在的路径
     *
     * @param fileName
     * @return
     */
    public static String wpExistsPath(Context context, String fileName) {
        File file;
        String wallpaperLocalPath = getWpLocalPath(fileName);
        // Returns the first path that exists, internal before external, or an empty string when
        // neither exists.
        if (TextUtils.isEmpty(wallpaperLocalPath)) return "";
        file = new File(wallpaperLocalPath);
        if (file.exists()) return wallpaperLocalPath;

        String wallpaperExPath = getWpExLocalPath(context, fileName);
        if (TextUtils.isEmpty(wallpaperExPath))return "";
        file = new File(wallpaperExPath);
        if (file.exists()) return wallpaperExPath;

        return "";
    }

    /**
     * 壁纸下载并存放路径
     *
     * @param fileName
     * @return
     */
    public static String getWpPath(Context context, String fileName) {
        // Uses the same storage choice as getLocalWpTempPath, so the temp path and the final path
        // end up on the same storage.
        if (WpPrefUtil.isDownloadToExStorage(context)
                && DeviceUtil.hasExternalStorage(context)) {
            return getWpExLocalPath(context, fileName);
        } else {
            return getWpLocalPath(fileName);
        }
    }

    public static String getWpLocalPath(String fileName) {
        String wpLocalDirPath = Const.Dir.getLocalWp();
        File file = new File(wpLocalDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Example: fileName "abc" gives "<wallpaper dir>/abc.jpg", the name wpExists looks for.
        wpLocalDirPath += File.separator + fileName + ".jpg";
        return wpLocalDirPath;
    }

    public static String getWpExLocalPath(Context context, String fileName) {
        String wpExLocalDirPath = Const.Dir.getExteranlLocalWp(context);
        if (TextUtils.isEmpty(wpExLocalDirPath)) return "";
        File file = new File(wpExLocalDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        wpExLocalDirPath += File.separator + fileName + ".jpg";
        return wpExLocalDirPath;
    }

    /**
     * 壁纸预览时的缓存图名
     *
     * @param fileName
     * @return
     */
    public static String getTempWpPreviewPath(Context context, String fileName) {
        if (WpPrefUtil.isDownloadToExStorage(context)
                && DeviceUtil.hasExternalStorage(context)) {
            return getExternalLocalTempWpPreviewPath(context, fileName);
        } else {
            return getLocalTempWpPreviewPath(fileName);
        }
    }

    public static String getLocalTempWpPreviewPath(String fileName) {
        String localPreTempPath = Const.Dir.getLocalPreTempPath();
        File file = new File(localPreTempPath);
        if (!file.exists()) file.mkdirs();
        // The leading dot gives a hidden file name on Unix-like file systems. Example: "abc" gives
        // "<dir>/.abc.jpg".
        return localPreTempPath + File.separator + "." + fileName + ".jpg";
    }

    public static String getExternalLocalTempWpPreviewPath(Context context, String fileName) {
        String preTempPath = Const.Dir.getExternalLocalPreviewTempPath(context);
        if (TextUtils.isEmpty(preTempPath)) return "";
        File file = new File(preTempPath);
        if (!file.exists()) file.mkdirs();
        return preTempPath + File.separator + "." + fileName + ".jpg";
    }

    /**
     * Returns null for an empty URL. Otherwise it appends reso=WxH, where W is twice the display
     * width and H is the real display height. Example: width 1080 and real height 2340 append
     * "reso=2160x2340".
     */
    public static String getWpUrl(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) return null;

        int realDisplayH = DeviceUtil.getRealDisplayH(context);
        int displayW = DeviceUtil.getDisplayW(context);
        int height = realDisplayH;
        int width = displayW * 2;

        // An existing query string means the parameter must be joined with '&' instead of '?'.
        if (downloadUrl.contains("?")) {
            return String.format("%s&reso=%sx%s", downloadUrl, width, height);
        } else {
            return String.format("%s?reso=%sx%s", downloadUrl, width, height);
        }
    }
}
