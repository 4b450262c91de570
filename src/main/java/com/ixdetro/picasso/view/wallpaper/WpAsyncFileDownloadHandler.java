package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads a wallpaper image into a file for the detail bars. A failed download says so in a
 * toast. A download the user interrupts (sendInterruptMessage) is dropped: onSuccess sees
 * cancelDownload, and the file is deleted when the request ends.
 */
public class WpAsyncFileDownloadHandler extends FileAsyncHttpResponseHandler {

	protected Context mContext;
	private File mFile;
	/** Set once the user interrupted the download. */
	protected boolean cancelDownload = false;
	/** The progress dialog a subclass shows while the download runs. */
	protected CustomAlertDialog wpDownloadingDialog;

	public WpAsyncFileDownloadHandler(Context context, File file) {
		super(file);
		mContext = context;
		mFile = file;
	}

	public WpAsyncFileDownloadHandler(Context context, String filePath) {
		this(context, new File(filePath));
	}

	/**
	 * The user no longer wants this download.
	 */
	public void sendInterruptMessage() {
		cancelDownload = true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
		if (!cancelDownload) {
			ToastUtil.showToast(mContext, R.string.wp_down_failed);
		}
	}

	@Override
	public void onFinish() {
		if (cancelDownload) {
			mFile.delete();
		}
	}
}
