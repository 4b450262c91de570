/*
 * Lets the user set a lock-screen wallpaper on one brand without writing the image here. It builds
 * an ACTION_ATTACH_DATA intent for the image and shows a system chooser, and the user picks the
 * app that applies it. A true result therefore means only that the chooser was started.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.ixdetro.util.FileProvider7;
import com.androidesk.R;

import java.io.File;

/**
 * 设置锁屏壁纸
 * 三星手机专用
 */
public class WpLockScreenWallpaperSamsung extends WpLockScreenWallpaper {

    public final static String BRAND = "samsung";
    private Context mContext = null;

    public WpLockScreenWallpaperSamsung(Context context) throws SecurityException, NoSuchMethodException{
        super(context,BRAND);
        this.mContext = context;
    }

    /**
     * 设置锁屏壁纸
     * @param lockWallpaper 锁屏壁纸的绝对路径
     * @return 是否成功
     */
    @Override
    public boolean setLockWallaper(String lockWallpaper) {
        boolean rst = false;
        try {
            // The same path is passed twice: once as a Uri for the scheme check and once as a File
            // for setIntentDataAndType. Any exception, including startActivity failing, returns
            // false.
            Intent intent = createSetAsIntent(
            		mContext, 
            		FileProvider7.getUriForFile(mContext  , new File(lockWallpaper)),
                    new File(lockWallpaper),
                    "image/jpeg");
            intent.addFlags(0);
            // Uses the inherited context; mContext holds the same object.
            context.startActivity(Intent.createChooser(intent,
                    context.getResources().getString(R.string.choose_operation)));
            rst = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

	/**
	 * Only a file: Uri has its MIME type derived again from the extension. For example, /x/a.PNG
	 * gives png and then image/png. A path with no dot keeps the caller's type, and MimeTypeMap
	 * returns null for an unknown extension.
	 */
	public static Intent createSetAsIntent(Context context, Uri sourceUri, File file, String contentType) {
		if (sourceUri.getScheme().equals("file")) {
			String path = sourceUri.getPath();
			int indexLastDot = path.lastIndexOf('.');
			if (indexLastDot != -1) {
				String extension = path.substring(indexLastDot + 1).toLowerCase();
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				contentType = mimeTypeMap.getMimeTypeFromExtension(extension);
			}
		}

		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		FileProvider7.setIntentDataAndType(context 
				, intent
				, contentType
				, file 
				, true);

        // The type is also sent as a mimeType extra, next to the intent's own type.
        intent.putExtra("mimeType", contentType);
        return intent;
    }
    /**
     * 检查系统是否支持锁屏壁纸
     * @return true则支持 false不支持
     */
    @Override
    public boolean checkSupport(){
        try{
            // Support here means only that the running device reports this class's brand.
            if(brand.equalsIgnoreCase(Build.BRAND)){
                return true;
            }  
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    
    
    @Override
    public void distory() {
        super.distory();
    }
}
