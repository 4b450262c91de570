/*
 * Sets a lock-screen wallpaper for one brand by calling a WallpaperManager method named
 * setStreamToLockWallpaper through reflection. The method is looked up once in the constructor. If
 * a device lacks it, construction throws and the caller ends up with no delegate.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 设置锁屏壁纸
 * 魅族专用
 */
public class WpLockScreenWallpaperMeizu extends WpLockScreenWallpaper {

    public final static String BRAND = "meizu";
    private WallpaperManager manager = null;

    private Method method = null;

    public WpLockScreenWallpaperMeizu(Context context)throws SecurityException, NoSuchMethodException {
        super(context,BRAND);
    	manager = WallpaperManager.getInstance(context);
        method = WallpaperManager.class.getMethod("setStreamToLockWallpaper", InputStream.class);
    }

    /**
     * 设置锁屏壁纸
     * @param lockWallpaper 锁屏壁纸的绝对路径
     * @return 是否成功
     */
    @Override
    public boolean setLockWallaper(String lockWallpaper) {
        boolean rst = true;
        // try-with-resources closes the stream whether or not the call succeeds. A missing file,
        // an access error or an exception thrown inside the invoked method all return false.
        try (FileInputStream inputStream = new FileInputStream(lockWallpaper)) {
            method.invoke(manager, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            rst = false;
        }
        return rst;
    }
    /**
     * 检查系统是否支持锁屏壁纸
     * @return true则支持 false不支持
     */
    @Override
    public boolean checkSupport(){
        boolean isSupport = false;
        try{
            // Support here means only that the running device reports the same brand as this
            // class.
            if(brand.equalsIgnoreCase(Build.BRAND)){
                isSupport = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }
}
