/*
 * Downloads an APK from mDownloadURL into Const.Dir.LOCAL_APK on a background thread and reports
 * the outcome as an integer code. Subclasses set mContext and mDownloadURL before execution and
 * handle the code and progress percentages on the UI side. Bytes go to a ".temp" sibling that is
 * renamed only when the received count matches the reported length or the length is unknown.
 * Cancellation is checked between buffer reads and notifies an optional InterruptedListener.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class ApkDownloadBaseTask extends AsyncTaskNew<Void, Integer, Integer> {

	public static interface InterruptedListener {
		void hasInterrupted();
	}

	protected Context mContext;
	protected String mDownloadURL;
	protected String mLocalFileStr;

	/**
	 * When false, an APK already present is kept and doInBackground returns the same code as a
	 * finished download.
	 */
	protected boolean mCoverOldFile = true;

	protected InterruptedListener interruptedListener;

	public ApkDownloadBaseTask() {

	}

	/**
	 * 根据下载地址URL分解的到文件名，如果文件名没有以.apk结尾，则在后边加上
	 */
	public String getDownloadFilePath(String url) {
		String str[] = url.split("/");
		if (str.length > 0) {
			mLocalFileStr = str[str.length - 1];
			if (!mLocalFileStr.endsWith(".apk")) {
				mLocalFileStr += ".apk";
			}
			return mLocalFileStr;
		}
		LogUtil.e(this, "mDownloadURL Error = " + url);
		return null;
	}


	@Override
	protected final Integer doInBackground(Void... params) {
		// Codes returned here: 258 for no file name or no stream, 257 for no mounted SD card, 262
		// for a ready file, 259 for a short download or IOException, 272 for cancellation.
		int result = 258;

		LogUtil.i(this, "run", "downloading");
		LogUtil.i(this, "mDownloadURL = " + mDownloadURL);

		// 下载地址是否出错
		mLocalFileStr = getDownloadFilePath(mDownloadURL);
		if (mLocalFileStr == null) {
			return 258;
		}

		// SD是否可用
		if (!DeviceUtil.isSDCardMounted()) {
			return 257;
		}

		// Apk文件是否存在
		File dirLocalApk = new File(Const.Dir.LOCAL_APK);
		if (!dirLocalApk.exists()) {
			dirLocalApk.mkdirs();
		}
		File fileLocalApk = new File(Const.Dir.LOCAL_APK, mLocalFileStr);
		if (fileLocalApk.exists()) {
			if (mCoverOldFile) {
				fileLocalApk.delete();
			} else {
				return 262;
			}
		}

		// A partial file left by an earlier run is removed so the new download starts from zero
		// bytes.
		File tempFile = new File(Const.Dir.LOCAL_APK, mLocalFileStr + ".temp");
		if (tempFile.exists()) {
			tempFile.delete();
		}

		InputStream inputStream = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;

		try {
			tempFile.createNewFile();
			conn = (HttpURLConnection) NetUtil.getHttpConnectionProxy(mContext, mDownloadURL);
			int totalLength = conn.getContentLength();

			inputStream = conn.getInputStream();
			if (inputStream != null) {
				fos = new FileOutputStream(tempFile);

				int currentLength = 0;

				byte[] buffer = new byte[8192];
				int readCount = 0;
				while ((readCount = inputStream.read(buffer)) != -1) {
					// cancel(true) from the caller makes this true; throwing here leads to the 272
					// branch, which deletes the partial file.
					if (isCancelled()) {
						throw new InterruptedException();
					}
					currentLength += readCount;
					fos.write(buffer, 0, readCount);
					// Example: 4096 of 16384 bytes gives 25; no progress is published when the
					// server reports no length.
					int percent = (int) ((float) currentLength / totalLength * 100);
					if (totalLength > 0) {
						publishProgress(percent);
					}
				}
				fos.flush();
				// a server that sends no length (-1) has sent the whole file when the stream ends
				if (currentLength == totalLength || totalLength == -1) {
					tempFile.renameTo(fileLocalApk);
					result = 262;
				} else {
					result = 259;
				}
			} else {
				result = 258;
			}
		} catch (IOException e) {
			result = 259;
			e.printStackTrace();
			tempFile.delete();
		} catch (InterruptedException e) {
			result = 272;
			if (interruptedListener != null) {
				interruptedListener.hasInterrupted();
			}
			e.printStackTrace();
			tempFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;

	}

	public void setInterruptedListener(InterruptedListener interruptedListener) {
		this.interruptedListener = interruptedListener;
	}

}
