package com.ixdetro.picasso.view.wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

/**
 * Shows a downloaded wallpaper full screen, at screen height, to be panned sideways, and sets it
 * as the wallpaper. In vertical-wallpaper mode only the part on screen is set (the crop);
 * otherwise the whole image, to scroll with the home screens. The item comes under "key" with its
 * filePath set.
 */
public class WpPreviewImgActivity extends GeneralActivity implements View.OnClickListener {

	protected String mFilePath;
	private HorizontalScrollView mScrollView;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wp_preview_img_activity);
		mFilePath = getFilePath();
		if (mFilePath == null || !new File(mFilePath).exists()) {
			ToastUtil.showToast(this, R.string.wp_preview_no_image);
			finish();
			return;
		}
		mScrollView = (HorizontalScrollView) findViewById(R.id.wp_preview_scroll);
		mImageView = (ImageView) findViewById(R.id.wp_preview_img);
		GlideUtil.loadImage(this, mFilePath, mImageView);
		findViewById(R.id.wp_preview_set_btn).setOnClickListener(this);
	}

	/**
	 * The image file of the item under "key".
	 */
	protected String getFilePath() {
		WpBean item = (WpBean) getIntent().getSerializableExtra("key");
		return item == null ? null : item.filePath;
	}

	@Override
	public void onClick(View v) {
		if (WpDisplayUtil.getInstance(this).isVerticalWallpaper(this) && mImageView.getWidth() > 0) {
			setCropWallpaper((float) mScrollView.getScrollX() / mImageView.getWidth(),
					(float) mScrollView.getWidth() / mImageView.getWidth());
		} else {
			new WpSetWallpaperTask(this, mFilePath).executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Sets the part of the image from left to left + part, both fractions of its width.
	 */
	private void setCropWallpaper(final float left, final float part) {
		new WpSetWallpaperTask(this, mFilePath) {
			@Override
			protected Boolean doInBackground(Void... params) {
				Bitmap bitmap = WpWallpaperUtil.getDefaultBitmapByImageFile(mContext, new File(mFilePath), true);
				if (bitmap == null) {
					return false;
				}
				int x = Math.min((int) (bitmap.getWidth() * left), bitmap.getWidth() - 1);
				int width = Math.max(1, Math.min((int) (bitmap.getWidth() * part), bitmap.getWidth() - x));
				return WpWallpaperUtil.setWallpaper(mContext, Bitmap.createBitmap(bitmap, x, 0, width, bitmap.getHeight()));
			}
		}.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}
}
