/*
 * Sets a lock-screen wallpaper through brand-specific subclasses. The public constructor picks one
 * delegate by comparing Build.BRAND with each subclass's BRAND, and setLockWallaper and
 * checkSupport forward to that delegate. Both return false when no brand matched. Subclasses use
 * the protected constructor, which only stores the context and brand and creates no delegate.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.os.Build;

import com.ixdetro.util.LogUtil;

/**
 * 设置锁屏壁纸
 * 这里支持的是三星 魅族，小米
 */
public class WpLockScreenWallpaper {

    protected Context context = null;
    protected String brand;
    /**
     * Null when no subclass brand matches or the chosen subclass constructor threw; both
     * forwarding methods check for this.
     */
    private WpLockScreenWallpaper mLockScreenWallpaper;

    public WpLockScreenWallpaper(Context context) {
        super();

        this.context = context;

        // A subclass constructor can throw NoSuchMethodException when a reflective lookup it needs
        // fails. The delegate and brand then stay null, and every call reports no support.
        try {
            String buildBrand = Build.BRAND;
            if(buildBrand.equalsIgnoreCase(WpLockScreenWallpaperSamsung.BRAND)){
            	mLockScreenWallpaper = new WpLockScreenWallpaperSamsung(context);
            	brand = WpLockScreenWallpaperSamsung.BRAND;
            }else if(buildBrand.equalsIgnoreCase(WpLockScreenWallpaperMiui.BRAND)){
                mLockScreenWallpaper = new WpLockScreenWallpaperMiui(context);
                brand = WpLockScreenWallpaperMiui.BRAND;
            } else if(buildBrand.equalsIgnoreCase(WpLockScreenWallpaperMeizu.BRAND)){
                mLockScreenWallpaper = new WpLockScreenWallpaperMeizu(context);
                brand = WpLockScreenWallpaperMeizu.BRAND;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    protected WpLockScreenWallpaper(Context context,String brand) throws SecurityException, NoSuchMethodException {
        super();

        this.context = context;
        this.brand = brand;
    }
    
    public void distory() {
    }
    
    /**
     * Get the brand
     * @return brand
     */
    public String getBrand() {
        return brand;
    }
    /**
     * 设置锁屏壁纸
     * @param lockWallpaper 锁屏壁纸的绝对路径
     * @return 是否成功
     */
    public boolean setLockWallaper(String lockWallpaper) {
        boolean isSet = false;
        if(mLockScreenWallpaper!=null){
        	isSet=mLockScreenWallpaper.setLockWallaper(lockWallpaper);
        }else{
            LogUtil.i(this,"not suport screen lock wallpaper");
        }
        return isSet;
    }
    /**
     * 检查系统是否支持锁屏壁纸
     * @return true则支持 false不支持
     */
    public boolean checkSupport(){
        // Below API 15 the answer is false before the delegate is consulted.
        if (Build.VERSION.SDK_INT < 15) {
            return false;
        }
        boolean isSupport=false;
        if(mLockScreenWallpaper!=null){
        	isSupport=mLockScreenWallpaper.checkSupport();
        }
        return isSupport;
    }
}
