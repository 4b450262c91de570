package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

import org.apache.http.Header;

/**
 * A ringtone's row: its play button, name and length. The play button downloads the ringtone
 * when it isn't on the device yet and plays it; one ringtone plays at a time, and the row that
 * plays it last is lastPalyRtItem.
 */
public class RtItem extends LinearLayout implements View.OnClickListener {

	/** The row whose ringtone plays (or was paused last) */
	public static RtItem lastPalyRtItem;

	private RtBean mItem;
	private RtDetailPlayImageButton mPlayBtn;
	private TextView mName;
	private TextView mDuration;
	private boolean mDownloading;

	public RtItem(Context context) {
		super(context);
		init();
	}

	public RtItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.rt_item_content, this, true);
		mPlayBtn = (RtDetailPlayImageButton) findViewById(R.id.rtDetailPlayImageButton1);
		mName = (TextView) findViewById(R.id.rt_item_name);
		mDuration = (TextView) findViewById(R.id.rt_item_duration);
		mPlayBtn.setOnClickListener(this);
	}

	/**
	 * Shows the ringtone. A row shown again for another ringtone stops the one it played.
	 */
	public void setItem(RtBean item) {
		if (lastPalyRtItem == this && mItem != null && !mItem.id.equals(item.id)) {
			MPlayerManager.stopPlayer();
			resetLastPlayRtItem();
		}
		mItem = item;
		mName.setText(item.name);
		long seconds = item.duration / 1000;
		mDuration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
		mPlayBtn.setPlaying(lastPalyRtItem == this && MPlayerManager.isPlaying());
	}

	public RtDetailPlayImageButton getPlayBtn() {
		return mPlayBtn;
	}

	/**
	 * Shows the last played row as not playing and forgets it.
	 */
	public static void resetLastPlayRtItem() {
		if (lastPalyRtItem != null) {
			lastPalyRtItem.getPlayBtn().setPlaying(false);
			lastPalyRtItem = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (mItem == null) {
			return;
		}
		if (lastPalyRtItem == this) {
			// a second tap pauses, the next one goes on
			if (MPlayerManager.isPlaying()) {
				MPlayerManager.stopRingtone(null);
			} else {
				MPlayerManager.unPausePlayer();
				mPlayBtn.setPlaying(true);
			}
			return;
		}
		MPlayerManager.stopPlayer();
		resetLastPlayRtItem();
		File file = mItem.getDownLoadFile();
		if (file.exists()) {
			play(file);
		} else if (!mDownloading) {
			download(file);
		}
	}

	private void download(File file) {
		mDownloading = true;
		FileUtil.makeDir(file.getParent());
		final RtBean item = mItem;
		HttpClientSingleton.getInstance().get(getContext(), item.fid, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mDownloading = false;
				// the row may show another ringtone by now, or another one plays
				if (item == mItem && lastPalyRtItem == null) {
					play(file);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				mDownloading = false;
				file.delete();
				ToastUtil.showToast(getContext(), R.string.down_fail);
			}
		});
	}

	private void play(File file) {
		if (!MPlayerManager.play(file)) {
			ToastUtil.showToast(getContext(), R.string.rt_play_failed);
			return;
		}
		lastPalyRtItem = this;
		mPlayBtn.setPlaying(true);
		MPlayerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (lastPalyRtItem == RtItem.this) {
					resetLastPlayRtItem();
				}
			}
		});
	}
}
