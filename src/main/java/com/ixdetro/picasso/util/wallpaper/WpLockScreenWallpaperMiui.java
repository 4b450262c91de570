/*
 * Sets the lock-screen wallpaper by binding to a vendor theme service and sending it the image
 * path in a raw Binder transaction. miuiV5lockCheck runs in the constructor; when the newer theme
 * interface class loads, it switches the service action and interface token to that service. From
 * API 14, setLockWallaper binds, polls until onServiceConnected stores the binder, transacts, then
 * unbinds; below API 14 it returns false. saveLockWallpaper falls back to a reflective setStream
 * call, looked up only below API 14, when the transaction throws RemoteException.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 设置锁屏壁纸
 * 小米的系统
 */
public class WpLockScreenWallpaperMiui extends WpLockScreenWallpaper implements ServiceConnection {

    public final static String BRAND = "xiaomi";
    private WallpaperManager manager = null;

    private Method method = null;
    /**
     * Holds the class found by the newer-interface lookup; null until that lookup succeeds.
     */
    Class<?> itheme;
    /**
     * The defaults name the older theme service; miuiV5lockCheck replaces both this and the token
     * when the newer interface is present.
     */
    private String BIND_SERVICE_NAME = "miui.app.resourcebrowser.service.IThemeManagerService";
    private String InterfaceToken = "miui.app.resourcebrowser.service.IThemeManagerService";
    /**
     * Set on the main thread, where the service connects, and waited for by setLockWallaper, which
     * must therefore run on another thread.
     */
    private volatile IBinder binder = null;

    public WpLockScreenWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
        super(context,BRAND);

        // A failed lookup throws NoSuchMethodException out of the constructor.
        if(Build.VERSION.SDK_INT < 14){
            manager = WallpaperManager.getInstance(context);
            method = WallpaperManager.class.getMethod("setStream", InputStream.class, boolean.class);
        }
        // A failed probe keeps the older service names.
        try {
			miuiV5lockCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 设置锁屏壁纸
     * @param lockWallpaper 锁屏壁纸的绝对路径
     * @return 是否成功
     */
    @Override
    public boolean setLockWallaper(String lockWallpaper) {
        boolean rst = false;
        if(Build.VERSION.SDK_INT >= 14){
            // BIND_AUTO_CREATE lets the service start on demand. A false result means nothing
            // could be bound, and the method returns false without waiting.
            boolean bind = context.bindService(themeServiceIntent(), this, Context.BIND_AUTO_CREATE);
            if (bind) {
                // wait until the theme service is connected
                while (binder == null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                rst = saveLockWallpaper(lockWallpaper);
                context.unbindService(this);
                // Cleared so the next call waits for a fresh connection instead of using the
                // unbound binder.
                binder = null;
            }
            return rst;
        }
        return rst;
    }

    /**
     * The theme service's intent, restricted to the package of the service the system resolves (a
     * service intent must name one); with none, to this app's own, where nothing matches.
     */
    private Intent themeServiceIntent() {
        Intent intent = new Intent(BIND_SERVICE_NAME);
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        return intent.setPackage(service == null ? context.getPackageName() : service.serviceInfo.packageName);
    }

    private boolean saveLockWallpaper(String lockWallpaper){
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token must match the service that was bound, and miuiV5lockCheck picks both
            // together. readException rethrows an exception reported by the service before the
            // result int is read; a nonzero int means success.
            data.writeInterfaceToken(InterfaceToken);
            data.writeString(lockWallpaper);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            // Runs only after a failed transaction. It succeeds only when the constructor found
            // setStream, and otherwise returns false. The stream is closed only when invoke
            // returns normally.
            try {
            	if(manager!=null&&method!=null){
	                FileInputStream fis = new FileInputStream(lockWallpaper);
	                method.invoke(manager, fis,true);
	                fis.close();
            	}else{
            		return false;
            	}
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                return false;
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                return false;
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
            return true;
        } finally {
            // Runs on every path, including the returns inside the catch, so both parcels go back
            // to the pool.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }

    /**
     * 检查系统是否支持锁屏壁纸
     * @return true则支持 false不支持
     */
    @Override
    public boolean checkSupport(){
    	// 检测当前手机类型是否和创建对象传入的相同
        if (!brand.equalsIgnoreCase(Build.BRAND)) {
            return false;
        }
    	// Support holds when the newer theme interface is present, or when a probe binding to the
    	// theme service succeeds; the probe is unbound at once.
    	if (Build.VERSION.SDK_INT >= 14){
            try {
                if(miuiV5lockCheck()){
                    return true;
                }
                boolean bind = context.bindService(themeServiceIntent(), this, Context.BIND_AUTO_CREATE);
                if(bind){
                    context.unbindService(this);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    @Override
    public void distory() {
        super.distory();

    }
  
   /**
    * Loads through the system class loader. A missing class is logged and keeps the older names. A
    * true result also changes the service action and token that later bindings use.
    */
   public boolean miuiV5lockCheck() {
        boolean is = false;
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        if (classLoader != null) {
            try {
                itheme = classLoader.loadClass("miui.content.res.IThemeService");
                if (itheme != null) {
                    is = true;
                    BIND_SERVICE_NAME = "com.miui.service.THEME";
                    InterfaceToken = "miui.content.res.IThemeService";
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return is;
    }


}
