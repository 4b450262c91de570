package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads an image into memory, for a wallpaper that must not be saved (a copyrighted one).
 * The result is null when the download failed or was cancelled.
 */
public class WpDownloadBytesTask extends AsyncTaskNew<Void, Void, byte[]> {

	public interface DownloadListener {
		void downloadFinish(byte[] downloadBytes);
	}

	protected Context mContext;
	private String mUrl;
	private DownloadListener mListener;

	public WpDownloadBytesTask(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = NetUtil.getHttpConnectionProxy(mContext, mUrl);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (isCancelled()) {
						return null;
					}
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * finish runs first, cancelled or not; the listener hears only of a download not cancelled.
	 */
	@Override
	protected void onPostExecute(byte[] datas) {
		finish(datas);
		if (mListener != null && !isCancelled()) {
			mListener.downloadFinish(datas);
		}
	}

	/**
	 * Runs on the main thread when the task ends, also after a cancel.
	 */
	protected void finish(byte[] datas) {
	}
}
