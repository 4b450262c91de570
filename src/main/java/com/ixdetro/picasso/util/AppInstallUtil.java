/*
 * Starts the system package installer for a local APK file. Before it launches, it checks the
 * file, and on Android 8.0 and later it checks whether the app may install packages. When that
 * permission is missing, it sends the user to the settings screen and returns false, so the caller
 * has to call again once it is granted. Each launch also records the APK's package name and path
 * in LocalAPKManager, on a background thread, if the file sits in one of the local APK folders.
 */
package com.ixdetro.picasso.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.LocalAPKManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileProvider7;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

public class AppInstallUtil {

	/**
	 * MIME type that makes the ACTION_VIEW intent open the package installer.
	 */
	private static final String INSTALL_CMD = "application/vnd.android.package-archive";
	/**
	 * Sentinel for "add no extra intent flags"; any other value is added to the intent as is.
	 */
	private static final int INTENT_FLAG_NONE = -1214;
	private static final String tag = "AppInstallUtil";

	/**
	 * 装好app
	 */
	public static boolean appInstall(Context context, String localPath) {
		if (TextUtils.isEmpty(localPath)) {
			ToastUtil.showToast(context, R.string.file_path_is_empty);
			return false;
		}
		File file = new File(localPath);
		if (!file.exists()) {
			ToastUtil.showToast(context, R.string.file_not_exist);
			return false;
		}
		return appInstall(context, file);
	}
	
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void startInstallPermissionSettingActivity(Context context) {
		if(context == null) {
			return;
		}
		//注意这个是8.0新API
		Toast.makeText(context, "请允许" + context.getResources().getString(R.string.app_name) + "安装外部来源应用", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		// An Activity gets startActivityForResult with request code 333 so it can react when the
		// user returns. Any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 333);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
		
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static boolean isHasInstallPermissionWithO(Context context) {
		if(context == null) {
			return false;
		}
		return context.getPackageManager().canRequestPackageInstalls();
	}
	
	/**
	 * 装好app
	 * 
	 * @return true成功执行,false失败
	 */
	public static boolean appInstall(Context context, File file) {
		return appInstall(context, file, INTENT_FLAG_NONE);
	}

	/**
	 * 装好app
	 */
	public static boolean appInstall(Context context, File file, int intentFlag) {
		// Android O 处理
		if(context.getApplicationInfo().targetSdkVersion >= 26
				&& Build.VERSION.SDK_INT >= 26 && !isHasInstallPermissionWithO(context)) {
			// The permission check runs before the try block, so the context must not be null
			// here.
			startInstallPermissionSettingActivity(context);
			return false;
		}
		try {
			if (file == null || !file.exists()) {
				ToastUtil.showToast(context, R.string.file_not_exist);
				return false;
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (intentFlag != INTENT_FLAG_NONE) {
				intent.addFlags(intentFlag);
			}

			// 增加记录本地安装apk的操作
			putLocalApkInfo(context, file);
			FileProvider7.setIntentDataAndType(context, intent, INSTALL_CMD,
					file, true);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, R.string.install_failed);
			e.printStackTrace();
		} catch (Exception e) {
			ToastUtil.showToast(context, R.string.op_failed);
			e.printStackTrace();
		} catch (Error e) {
			ToastUtil.showToast(context, R.string.op_failed);
			e.printStackTrace();
		}
		return false;
	}

	private static void putLocalApkInfo(final Context context,
			final File apkFile) {
		try {
			if (context == null || apkFile == null || !apkFile.exists()) {
				LogUtil.i(tag,
						"putLocalApkInfo context or apkFile is null or apkFile not exists");
				return;
			}
			final String apkPath = apkFile.getAbsolutePath();
			final String apkDirPath = Const.Dir.LOCAL_APK;
			final String scoreApkDirPath = Const.Dir.LOCAL_SCORE_APK;
			// Only APKs whose absolute path starts with LOCAL_APK or LOCAL_SCORE_APK are recorded.
			// This is a plain string prefix test.
			if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(apkDirPath)
					|| TextUtils.isEmpty(scoreApkDirPath)) {
				LogUtil.i(tag, "apkPath or apkDirPath is null");
				return;
			}
			if (!apkPath.startsWith(apkDirPath)
					&& !apkPath.startsWith(scoreApkDirPath)) {
				LogUtil.i(tag,
						"apkPath not start with apkDirPath apkPath = "
								+ apkPath);
				return;
			}

			// The package name is read from the APK off the calling thread. Failures, including
			// Errors, are only printed and never reach the installer launch.
			Thread t = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						String pkgname = CtxUtil.getLocalApkPackageName(
								context, apkFile.getAbsolutePath());
						LogUtil.i(tag, "pkgname = " + pkgname);
						LocalAPKManager.put(pkgname, apkFile.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
