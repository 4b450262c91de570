/*
 * Computes screen and wallpaper sizes in pixels and keeps them in one shared instance, with brand
 * checks that help decide the wallpaper layout. init reads the display metrics and the
 * WallpaperManager's desired minimum size, then derives wallpaperWidth and wallpaperHeight from
 * them. isVerticalScreen runs init again, so later getter calls see fresh values. setWallpaperRoll
 * overwrites the same fields after it suggests new dimensions. isVerticalWallpaper combines the
 * vertical check with a brand-specific square-size case that a saved preference controls.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

public class WpDisplayUtil {
    
    private final static String tag = "WpDisplayUtil";
    private static WpDisplayUtil instance;

    /**
     * The constructor measures with the context passed on the first call; later calls ignore their
     * argument and return the same instance.
     */
    public static WpDisplayUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (WpDisplayUtil.class) {
                if(instance == null){
                    instance = new WpDisplayUtil(context);
                }
            }
        }
        return instance;
    }

    private DisplayMetrics dm = null;

    /**
     * Each size stays 0 when the query that fills it throws.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int desiredWidth = 0;
    private int desiredHeight = 0;
    private int wallpaperWidth = 0;
    private int wallpaperHeight = 0;
    
    private int densityDpi = 0;

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    private WpDisplayUtil(Context context) {
        init(context);
    }

    /**
     * Each query has its own try, so a failed display lookup still lets the desired size be read,
     * and the reverse. The returned summary string is a debug aid; the callers shown discard it.
     */
    private String init(Context context) {
        try {
            dm = new DisplayMetrics();

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            displayWidth = dm.widthPixels;
            displayHeight = dm.heightPixels;
            densityDpi = dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            desiredWidth = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
            desiredHeight = WallpaperManager.getInstance(context).getDesiredMinimumHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fall back to the display size when no desired size is reported
        int width = desiredWidth;
        if (desiredWidth <= 0) {
            width = displayWidth;
        }

        int height = desiredHeight;
        if (desiredHeight <= 0) {
            height = displayHeight;
        }

        String status;
        try {
            // Both desired values are positive here and the height exceeds the width, so width >
            // height is false and the wallpaper size equals the desired size. For example,
            // 1080x1920 stays 1080x1920.
            if (desiredHeight > 0 && desiredWidth > 0 && desiredHeight > desiredWidth) {
                status = "v:  |  [*]  --- [ ]";
                wallpaperWidth = width > height ? displayWidth : width;
                wallpaperHeight = width > height ? displayHeight : height;
            } else {
                // Any other case doubles a width that is narrower than the height, for a
                // two-screen scrolling wallpaper. With no desired size on a 1080x1920 display the
                // result is 2160x1920. A desired 2160x1920 is used as is.
                status = "v:  |  [ ]  --- [*]";
                wallpaperWidth = width < height ? width * 2 : width;
                wallpaperHeight = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "v:  |  [X]  --- [X]";
            wallpaperWidth = displayWidth;
            wallpaperHeight = displayHeight;
        }

        return "dis/des/res: " + displayWidth + "x" + displayHeight + "/" + desiredWidth + "x" + desiredHeight + "/"
                + wallpaperWidth + "x" + wallpaperHeight + " >>>>> " + status;
    }

    /**
     * Is it vertical screen?
     * 
     * @return True if screen is vertical screen
     */
    public boolean isVerticalScreen(Context context) {
        // Calling init first makes the result and the cached getters reflect the manager's current
        // desired size, not the one read at construction.
        init(context);
        return desiredHeight > 0 && desiredWidth > 0 && desiredHeight > desiredWidth;
    }
    /**
     * Get the Desired Width
     * 
     * @return int desiredWidth
     */
    public int getDesiredWidth() {
        return desiredWidth;
    }

    /**
     * Get the Desired Height
     * 
     * @return int desiredHeight
     */
    public int getDesiredHeight() {
        return desiredHeight;
    }
    
    public int getWallpaperWidth() {
        return wallpaperWidth;
    }
    
    public int getWallpaperHeight() {
        return wallpaperHeight;
    }
    /**
     * 滚动时壁纸宽度为两屏，否则为一屏
     * @param context
     * @param isRoll
     */
    public void setWallpaperRoll(Context context, boolean isRoll){
        // Only wallpaperWidth and the two desired fields change; wallpaperHeight keeps whatever
        // init last set. The desired size is read back from the manager after the suggestion
        // rather than assumed.
        int w = DeviceUtil.getDisplayW(context);
        int h = DeviceUtil.getDisplayH(context);
        WallpaperManager manager = WallpaperManager.getInstance(context);
        if(isRoll){
            wallpaperWidth = 2 * w;
        } else {
            wallpaperWidth = w;
        }
        manager.suggestDesiredDimensions(wallpaperWidth, h);
        desiredWidth = manager.getDesiredMinimumWidth();
        desiredHeight = manager.getDesiredMinimumHeight();
    }

    /**
     * Reads the cached desired size from the last init or setWallpaperRoll, not a fresh query. A
     * -1 or a non-square size rejects before the brand and API 14 checks.
     */
    public  boolean PretendScreen(Context context) {
        String android_brand = Build.BRAND;
        int sdkInt = Build.VERSION.SDK_INT;
        int currentWPW = getDesiredWidth();
        int currentWPH = getDesiredHeight();
        if ((currentWPW == -1) || (currentWPH == -1)) {
            return false;
        }

        if (currentWPW != currentWPH) {
            return false;
        }
        return android_brand.equalsIgnoreCase("samsung") && sdkInt >= 14;
    }
    
    public static boolean isHuawei(){
    	String brand = Build.BRAND;
    	LogUtil.i(tag, "brand = " + brand);
        // Case-insensitive substring match, so a brand string that contains either name counts.
        if(brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")){
            return true;
        }
        return false;
    }
    
    public static boolean isXiaoMi(){
    	String brand = Build.BRAND;
    	LogUtil.i(tag, "brand = " + brand);
        if(brand.toLowerCase().contains("xiaomi")){
            return true;
        }
        return false;
    }
    		
	public boolean isVerticalWallpaper(Context context) {
		boolean wallpaperScreen = false;
		boolean utilScreen = WpDisplayUtil.getInstance(context)
				.isVerticalScreen(context);
		boolean isSamsungPretendScreen = WpDisplayUtil.getInstance(context)
				.PretendScreen(context);
		// The preference defaults to true, so the square-size case counts as vertical unless the
		// stored value is false.
		boolean isSinglePage = PrefUtil.getBoolean(context, "samsung_single", true);

		if (isSamsungPretendScreen && isSinglePage) {
			wallpaperScreen = true;
		} else {
			wallpaperScreen = utilScreen;
		}
		return wallpaperScreen;
	}
}
