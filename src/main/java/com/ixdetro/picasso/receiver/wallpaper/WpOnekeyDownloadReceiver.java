/*
 * Downloads the next one-key wallpaper on a background thread and either sets it as the wallpaper
 * or keeps it for later. The thread gets a URL for the saved category, derives a file id from it,
 * downloads to the path for that id, and records the file in the album database. The
 * "NEXT_ONEKEY_WALLPAPER" preference doubles as status: null, "downloading", "faild", or the saved
 * file path. A lock on the receiver class lets only one download run at a time.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.model.bean.wallpaper.WpImageRequestParameterBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.wallpaper.WpOnekeyURLUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

/**
 * 本类负责下载一键更换程序使用的图片，需要时也会将其设置为壁纸
 * 
 */
public class WpOnekeyDownloadReceiver extends BroadcastReceiver {
	public final String tag = WpOnekeyDownloadReceiver.class.getSimpleName();
	public static final String ACTION_ONEKEY_DOWNLOAD = "Picasso_ACTION_ONEKEY_DOWNLOAD";
	public static final String ACTION_ONEKEY_DOWNLOAD_AND_SET = ACTION_ONEKEY_DOWNLOAD + "_AND_SET";

	private boolean mSetWallpaper = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtil.i(tag, "onreceiver --- " + intent.getAction());
		// Only the "_AND_SET" action asks for the wallpaper to be applied; the value is handed to
		// the thread, which keeps its own copy.
		mSetWallpaper = ACTION_ONEKEY_DOWNLOAD_AND_SET.equals(intent.getAction());

		// onReceive returns at once; the thread keeps working with the given context.
		new DownloadWallpaperThread(context, mSetWallpaper).start();
	}
	
	private class DownloadWallpaperThread extends Thread {
		private Context mContext;
		private String mWallpaperURL;
		private boolean mSetWallpaper;
		
		public DownloadWallpaperThread(Context context, boolean setWallpaper) {
			mContext = context;
			mSetWallpaper = setWallpaper;
		}
		
		/**
		 * 获取壁纸图片的下载地址
		 */
		private String getWallpaperURL() {
			String categoryId = PrefUtil.getString(mContext, "CATEGORY_ID", null);
			// With no category chosen there is nothing to fetch, and run records a null status.
			if (categoryId == null) return null;
			
			try {
				// The requested width is twice the display width, e.g. a 1080x1920 display asks
				// for 2160x1920.
				return WpOnekeyURLUtil.getNextWallpaperURL(mContext, DeviceUtil.getDisplayW(mContext) * 2, DeviceUtil.getDisplayH(mContext), categoryId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		private String getSaveFileId(String wallpaperUrl) {
			WpImageRequestParameterBean parameterBean = new WpImageRequestParameterBean(wallpaperUrl, false, ".jpg", null);
			LogUtil.i("Receive", "wallpaper url = " + wallpaperUrl + " suffix = " + parameterBean.getSuffix());
			// The id is the part of the URL matched by the bean's pattern, and the save path is
			// derived from it.
			String id  = StrUtil.getMatcger(parameterBean.getMatcher(), wallpaperUrl);

			LogUtil.i("Receive", " iamge id = " + id);
			
			return id;
		}

		private void setWallpaperStatus(Context context, String path) {
			PrefUtil.putString(context, "NEXT_ONEKEY_WALLPAPER", path);
			LogUtil.i(tag, "onReceive", "status:" + path);
		}

		@Override
		public void run() {
			super.run();
			
			// The class object is shared by every receiver instance, so concurrent broadcasts
			// queue up instead of downloading at once.
			synchronized(WpOnekeyDownloadReceiver.class) {
				//获取下载的URL
				mWallpaperURL = getWallpaperURL();
				if (mWallpaperURL == null) {
					setWallpaperStatus(mContext, null);
					
					return;
				}

				String status = "downloading";//回调标志

				try {
					setWallpaperStatus(mContext, status);
					
					//获取需要保存的文件ID
					final String saveFileId = getSaveFileId(mWallpaperURL);
					//根据文件ID获取需要保存到的路径
					final String savePath = WpWallpaperUtil.getWpPath(mContext, saveFileId);
					
					//返回的保存文件的路径
					String returnSavePath = NetUtil.downloadFileToPath(mContext, mWallpaperURL, savePath);

					// If the download returns null, this constructor throws NullPointerException
					// and the outer catch records "faild".
					final File file = new File(returnSavePath);
					if (returnSavePath == null || !file.exists()) {
						status = "faild";
						setWallpaperStatus(mContext, status);
						
						return;
					}

					// A failed album insert only shows a toast; the downloaded file is still used.
					try {
						SystemAlbumDb.insertAlbumDb(mContext, saveFileId, returnSavePath);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
					}
					final boolean needSetting = PrefUtil.getBoolean(mContext, "ONEKEY_WALLPAPER_NEED_SETTING", false);
					// A pending request saved in preferences forces setting even for a plain
					// download broadcast; the flag is cleared below so it applies once.
					mSetWallpaper = mSetWallpaper || needSetting;
					if (mSetWallpaper) {
						//下载过后设置壁纸
						if (needSetting) {
							//把标志位设置回去
							PrefUtil.putBoolean(mContext, "ONEKEY_WALLPAPER_NEED_SETTING", false);
						}

						// The status is cleared rather than holding the path, because this file is
						// applied now.
						setWallpaperStatus(mContext, null);
						
						WpWallpaperUtil.setWallpaper(mContext, returnSavePath);
						// After setting, a plain download broadcast is sent.
						CtxUtil.sendBroadcast(mContext, ACTION_ONEKEY_DOWNLOAD);
						
						return;
					}

					// Without setting, the path is kept as the status for later use.
					if (returnSavePath != null && file.exists()) {
						status = returnSavePath;
						setWallpaperStatus(mContext, status);
						
						return;
					}

					status = "faild";
					setWallpaperStatus(mContext, status);
				} catch (Exception e) {
					e.printStackTrace();
					status = "faild";
					setWallpaperStatus(mContext, status);
				}
			}
		}
	}

}
