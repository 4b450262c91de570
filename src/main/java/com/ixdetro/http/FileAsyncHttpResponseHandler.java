package com.ixdetro.http;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the answer into the given file, creating its folder if needed. On success onSuccess
 * gets the file; a status of 400 and above or a failed transfer ends in onFailure, and a partly
 * written file is deleted first, so an existing file is always a whole download.
 */
public class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	private final File mFile;

	public FileAsyncHttpResponseHandler(File file) {
		mFile = file;
	}

	public void onSuccess(int statusCode, Header[] headers, File file) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
	}

	@Override
	void sendResponse(final int statusCode, final Header[] headers, InputStream body) throws IOException {
		if (statusCode >= 400) {
			if (body != null) {
				body.close();
			}
			sendFailure(statusCode, headers, httpError(statusCode), null);
			return;
		}
		try {
			File dir = mFile.getParentFile();
			if (dir != null && !dir.isDirectory()) {
				dir.mkdirs();
			}
			OutputStream out = new FileOutputStream(mFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = body.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				body.close();
			}
		} catch (IOException e) {
			mFile.delete();
			sendFailure(statusCode, headers, e, null);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, mFile);
			}
		});
	}

	@Override
	void sendFailure(final int statusCode, final Header[] headers, final Throwable error,
			String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, error, mFile);
			}
		});
	}
}
