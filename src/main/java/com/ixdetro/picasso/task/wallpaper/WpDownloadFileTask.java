package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;

import java.io.File;

/**
 * Downloads a file to the given path in the background. The result is the path, or null when the
 * download failed or was cancelled; a cancelled download leaves no file.
 */
public class WpDownloadFileTask extends AsyncTaskNew<Void, Void, String> {

	public interface DownloadListener {
		/**
		 * filePath is null when the download failed.
		 */
		void downloadFinish(String filePath);
	}

	protected Context mContext;
	private String mUrl;
	private String mFilePath;
	private DownloadListener mListener;

	public WpDownloadFileTask(Context context, String url, String filePath) {
		mContext = context;
		mUrl = url;
		mFilePath = filePath;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String path = NetUtil.downloadFileToPath(mContext, mUrl, mFilePath);
		if (path != null && isCancelled()) {
			new File(path).delete();
			return null;
		}
		return path;
	}

	/**
	 * finish runs first, cancelled or not; the listener hears only of a download not cancelled.
	 */
	@Override
	protected void onPostExecute(String filePath) {
		finish(filePath);
		if (mListener != null && !isCancelled()) {
			mListener.downloadFinish(filePath);
		}
	}

	/**
	 * Runs on the main thread when the task ends, also after a cancel.
	 */
	protected void finish(String filePath) {
	}
}
