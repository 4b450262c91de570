package com.ixdetro.picasso.view.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a downloaded wallpaper as the lock screen would (clock and date over it) and sets it as
 * the lock-screen wallpaper. The item comes under "key" with its filePath set.
 */
public class WpLockPreviewActivity extends GeneralActivity implements View.OnClickListener {

	protected String mFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wp_lock_preview_activity);
		mFilePath = getFilePath();
		if (mFilePath == null || !new File(mFilePath).exists()) {
			ToastUtil.showToast(this, R.string.wp_preview_no_image);
			finish();
			return;
		}
		GlideUtil.loadImage(this, mFilePath, (ImageView) findViewById(R.id.wp_lock_preview_img));
		findViewById(R.id.wp_lock_preview_set_btn).setOnClickListener(this);
	}

	/**
	 * The image file of the item under "key".
	 */
	protected String getFilePath() {
		WpBean item = (WpBean) getIntent().getSerializableExtra("key");
		return item == null ? null : item.filePath;
	}

	/**
	 * The brands with their own lock-screen wallpaper (WpLockScreenWallpaper) get the image that
	 * way; elsewhere it goes to the system's lock-screen wallpaper, from Android 7 on.
	 */
	@Override
	public void onClick(View v) {
		final WpLockScreenWallpaper lockScreenWallpaper = new WpLockScreenWallpaper(this);
		final boolean brandLock = lockScreenWallpaper.checkSupport();
		final Context context = getApplicationContext();
		new AsyncTaskNew<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// off the main thread: a brand's setter may wait for a service, which connects there
				return brandLock ? lockScreenWallpaper.setLockWallaper(mFilePath) : setSystemLockWallpaper(context, mFilePath);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// a brand's setter tells only of a failure
				if (!brandLock || !result) {
					ToastUtil.showToast(context, result ? R.string.wp_preview_lock_success : R.string.wp_preview_lock_failed);
				}
			}
		}.execute();
	}

	private static boolean setSystemLockWallpaper(Context context, String path) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
