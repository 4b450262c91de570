/*
 * Runs the APK download behind a modal progress dialog and turns the result code into user
 * feedback. onPreExecute shows the dialog, whose button cancels the task; onProgressUpdate moves
 * its bar, and onPostExecute dismisses it before acting on the code. A ready file is installed
 * either directly or after a confirmation dialog, depending on the flags. install can then close
 * the screen through a Handler message or by finishing the Activity.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

public class ApkDownloadDialogNoticeTask extends ApkDownloadBaseTask {

	/**
	 * If false, a finished download is left on disk without any install prompt.
	 */
	private boolean mInstallAfterDownload;

	private boolean mAskForInstall;

	/**
	 * When true, install hands control back after starting the installer, either as a message to
	 * mHandler or by finishing mContext as an Activity.
	 */
	private boolean mExitBeforeInstall;
	
	private CustomAlertDialog mProgressDialog;
	
	/**
	 * Optional; when null, install casts mContext to Activity, so the context must then be one.
	 */
	private Handler mHandler;

	public ApkDownloadDialogNoticeTask(Context context,
			String downloadUrl,
			boolean installAfterDownload,
			boolean askForInstall,
			boolean exitBeforeInstall,
			Handler handle
			) {
		super();
		mContext = context;
		mDownloadURL = downloadUrl;
		mInstallAfterDownload = installAfterDownload;
		mAskForInstall = askForInstall;
		mExitBeforeInstall = exitBeforeInstall;
		mHandler = handle;
	}


	@Override
	protected void onPreExecute() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.downloading_wait);
		builder.setIsProgressDialog(true);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling with interruption makes the background loop stop at its next read and
				// return 272, which onPostExecute handles without a message.
				cancel(true);
			}
		});
		mProgressDialog = builder.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setProgressBarProgress(values[0]);
	}


	@Override
	protected void onPostExecute(Integer result) {
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		// 262 also arrives when the file already existed and mCoverOldFile was false, so an older
		// APK can be offered for install.
		switch (result) {
			case 262:

				LogUtil.i(this, "end", "progress bar finish");

				// 下载完成询问用户是否安装
				if (mInstallAfterDownload) {
					if (mAskForInstall) {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
						builder.setCancelable(false);
						builder.setTitle(R.string.notice);
						builder.setMessage(R.string.install_now);
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.alert_option_install_apk_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										install();
									}
								});
						builder.setNegativeButton(R.string.alert_option_install_apk_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						install();
					}
				}
				break;
	
			case 258:
				LogUtil.i(this, "end", "stop by network err");
				// 网络错误
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.tip)
						.setCancelable(false)
						.setMessage(mContext.getString(R.string.alert_version_connecting_err))
						.setPositiveButton(mContext.getString(R.string.back),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
	
				break;
	
			// A user cancel needs no message, since its own button already dismissed the progress
			// dialog.
			case 272:
				LogUtil.i(this, "end", "stop by cancel");
				// 用户中断
				break;
	
			case 257:
				ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
				break;
	
			case 259:
				LogUtil.i(this, "end", "stop by io err");
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.tip)
						.setCancelable(false)
						.setMessage(
								mContext.getString(R.string.alert_install_apk_badfile))
						.setPositiveButton(mContext.getString(R.string.back),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
	
				break;
			case 279:
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.toast_download_outof_sd_store),
						Toast.LENGTH_LONG).show();
				break;
	
			default:
				break;
		}

	}

	private void install() {
		// Installs the file named by mLocalFileStr, which the background pass derived from the
		// URL.
		AppInstallUtil.appInstall(mContext, new File(Const.Dir.LOCAL_APK, mLocalFileStr));

		// 下载完成、建议安装安装后 退出当前Activity
		if (mExitBeforeInstall) {
			mProgressDialog.dismiss();
			if(mHandler!=null){
				// The message carries no what value or payload; the owner of the handler decides
				// what exiting means.
				Message msg = Message.obtain();
				mHandler.sendMessage(msg);
			}else{
				((Activity) mContext).finish();
			}
		}
		LogUtil.i(this, "install", "start");
	}
}
