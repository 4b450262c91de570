/*
 * Keeps the download's state in two flags, mDownloading and mPaused: idle with both false,
 * running, or paused, and never both true. Clicks ask DownloadCommonUtils for a change, but after
 * that only the DownloadReceiver callbacks, filtered by isMine, move the flags. The exception is
 * download(), which marks the download running at once. Every state change ends in refreshBtn. The
 * bar registers with the receiver on its first download and keeps listening from then on.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

/**
 * The bar under a live wallpaper's detail page: downloads the wallpaper's package (a tap while it
 * downloads pauses it, the next goes on) and sets the wallpaper, which the live wallpaper app
 * shows.
 */
public class LwDetailBottomBar extends LinearLayout implements View.OnClickListener, DownloadListener {

	private LwBean mItem;
	private Button mDownBtn;
	private DownLoadFinishListener mFinishListener;
	/**
	 * True from a started download until its completed, paused, stopped or error callback arrives.
	 */
	private boolean mDownloading;
	private boolean mPaused;
	private boolean mListening;

	public LwDetailBottomBar(Context context) {
		super(context);
	}

	public LwDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDownBtn = (Button) findViewById(R.id.lw_down_btn);
		mDownBtn.setOnClickListener(this);
		findViewById(R.id.lw_set_btn).setOnClickListener(this);
	}

	public void setItem(LwBean item, DetailPage<LwBean> page) {
		mItem = item;
		refreshBtn();
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	/**
	 * Shows the package's state on the download button.
	 */
	public void refreshBtn() {
		if (mItem == null) {
			return;
		}
		// A package file counts as downloaded only while no download is running or paused.
		// Example: with the file present and the download paused, the button reads continue and
		// stays enabled.
		boolean downloaded = getPackageFile().exists() && !mDownloading && !mPaused;
		// Once the package is downloaded the button is disabled, so no second download can be
		// started from it.
		mDownBtn.setEnabled(!downloaded);
		if (downloaded) {
			mDownBtn.setText(R.string.lw_downloaded);
		} else if (mDownloading) {
			mDownBtn.setText(R.string.pause);
		} else if (mPaused) {
			mDownBtn.setText(R.string.download_continue);
		} else {
			mDownBtn.setText(R.string.detail_download);
		}
	}

	/**
	 * Hands the wallpaper over to the live wallpaper app, which previews and sets it.
	 */
	public void previewLw() {
		if (mItem != null) {
			AnalysisUtil.event("set_livewallpaper", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
			LwTransferUtil.showTransferLivePreDialog(getContext(), mItem.zipURL);
		}
	}

	@Override
	public void onClick(View v) {
		if (mItem == null) {
			return;
		}
		if (v.getId() == R.id.lw_set_btn) {
			previewLw();
		} else if (mDownloading) {
			DownloadCommonUtils.pause(getContext(), mItem);
		} else {
			download();
		}
	}

	/**
	 * Records the wallpaper among the local ones and starts (or goes on with) its download.
	 */
	private void download() {
		// If recording or queuing throws, the toast shows and the flags stay as they were.
		try {
			LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(), mItem.id, mItem.name, mItem.imageURL, mItem.zipURL, mItem.diy);
			DownloadCommonUtils.add(getContext(), mItem);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
			return;
		}
		AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
		// Registers at most once per bar, however many downloads it starts.
		if (!mListening) {
			mListening = true;
			DownloadReceiver.addDownloadListener(this);
		}
		mDownloading = true;
		mPaused = false;
		refreshBtn();
	}

	private File getPackageFile() {
		// The package lives in the local live wallpaper folder, named by the wallpaper's id; every
		// caller checks mItem first.
		return new File(Const.Dir.LOCAL_LW + File.separator + mItem.id);
	}

	private boolean isMine(String id) {
		// The receiver reports every download, so each callback is kept only for this wallpaper's
		// id, compared without case; a missing item or id matches nothing.
		return mItem != null && mItem.id != null && mItem.id.equalsIgnoreCase(id);
	}

	@Override
	public void downloadProgressUpdate(String id, int type, int progress, int totalSize) {
		// Example: at 42 percent the button reads the pause text followed by "42%"; updates that
		// arrive while not running are ignored.
		if (isMine(id) && mDownloading) {
			mDownBtn.setText(getContext().getString(R.string.pause) + " " + progress + "%");
		}
	}

	@Override
	public void downloadCompleted(String id, int type) {
		if (isMine(id)) {
			mDownloading = false;
			mPaused = false;
			// Records the package's location on the item itself.
			mItem.filePath = getPackageFile().getAbsolutePath();
			refreshBtn();
			ToastUtil.showToast(getContext(), R.string.lw_download_success);
			if (mFinishListener != null) {
				mFinishListener.onFinish();
			}
		}
	}

	@Override
	public void downloadPaused(String id, int type) {
		if (isMine(id)) {
			mDownloading = false;
			mPaused = true;
			refreshBtn();
		}
	}

	@Override
	public void downloadContinued(String id, int type) {
		if (isMine(id)) {
			mDownloading = true;
			mPaused = false;
			refreshBtn();
		}
	}

	@Override
	public void downloadStoped(String id, int type) {
		// Stopped and failed downloads both return to idle, so refreshBtn then shows downloaded
		// only if the package file exists.
		if (isMine(id)) {
			mDownloading = false;
			mPaused = false;
			refreshBtn();
		}
	}

	@Override
	public void downloadError(String id, int type) {
		if (isMine(id)) {
			mDownloading = false;
			mPaused = false;
			refreshBtn();
			ToastUtil.showToast(getContext(), R.string.down_fail);
		}
	}
}
