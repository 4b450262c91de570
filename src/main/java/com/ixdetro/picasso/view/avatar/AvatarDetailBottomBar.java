/*
 * Downloads an avatar to a file named by its id and, for the QQ button, hands the file to
 * TencentUtils. Both buttons go through onClick. An existing file is used at once; otherwise a
 * single download runs at a time, guarded by mDownloading, which the handler's onFinish clears.
 * setItem must be called before any tap, since both the file name and the URL come from mItem.
 */
package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

import org.apache.http.Header;

/**
 * The bottom bar of an avatar's detail page: download the avatar (into Const.Dir.LOCAL_AVATAR and
 * the system album), or set it as the QQ avatar, which downloads it first.
 */
public class AvatarDetailBottomBar extends LinearLayout implements View.OnClickListener {

	private AvatarBean mItem;
	private DownLoadFinishListener mFinishListener;
	/**
	 * Set while a request runs, so a second tap shows a wait message instead of starting another
	 * download into the same file.
	 */
	private boolean mDownloading;

	public AvatarDetailBottomBar(Context context) {
		super(context);
	}

	public AvatarDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is added here, so only a bar inflated from XML gets its buttons; a bar made
		// with new in code stays empty.
		LayoutInflater.from(getContext()).inflate(R.layout.avatar_detail_bottom_bar_content, this, true);
		findViewById(R.id.avatar_download_btn).setOnClickListener(this);
		findViewById(R.id.avatar_set_qq_btn).setOnClickListener(this);
	}

	public void setItem(AvatarBean item) {
		mItem = item;
	}

	public void setFinishListener(DownLoadFinishListener listener) {
		mFinishListener = listener;
	}

	/** Where the avatar is kept once downloaded; the local avatar list reads this folder */
	private File getImageFile() {
		return new File(Const.Dir.LOCAL_AVATAR, mItem.id + ".jpg");
	}

	@Override
	public void onClick(View v) {
		// Kept final so the handler below can still tell, after the download, which button started
		// it.
		final boolean setQQAvatar = v.getId() == R.id.avatar_set_qq_btn;
		// A file already present means an earlier download finished: QQ uses it directly, and the
		// download button only reports that it exists.
		if (getImageFile().exists()) {
			if (setQQAvatar) {
				TencentUtils.getInstance().setAvatar(getContext(), getImageFile());
			} else {
				ToastUtil.showToast(getContext(), R.string.file_exist);
			}
			return;
		}
		if (mDownloading) {
			ToastUtil.showToast(getContext(), R.string.downloading_wait);
			return;
		}
		mDownloading = true;
		HttpClientSingleton.getInstance().get(getContext(), mItem.getAvatarUrl(), new FileAsyncHttpResponseHandler(getImageFile()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mItem.filePath = file.getAbsolutePath();
				// The item's filePath is set and the file is entered in the system album before
				// the listener runs. The QQ hand-off or the success message comes last.
				SystemAlbumDb.insertAlbumDb(getContext(), mItem.id, mItem.filePath);
				if (mFinishListener != null) {
					mFinishListener.onFinish();
				}
				if (setQQAvatar) {
					TencentUtils.getInstance().setAvatar(getContext(), file);
				} else {
					ToastUtil.showToast(getContext(), R.string.avatar_down_succ);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				ToastUtil.showToast(getContext(), R.string.avatar_down_failed);
			}

			@Override
			public void onFinish() {
				// Cleared here rather than in onSuccess or onFailure, so the guard is freed
				// whichever way the request ends.
				mDownloading = false;
			}
		});
	}
}
