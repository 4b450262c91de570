/*
 * Makes share thumbnails from a file path or a drawable resource. The image is first halved, then
 * shrunk by 20% per step until its encoded bytes are at most 32767. Both public entry points
 * return null when the source bitmap is null.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.util.ImgUtil;

/**
 * 分享工具类
 */
public class ShareUtil {
	private static final int MaxSizeOfBtm = 32767;

	public static Bitmap createThumbImage(String filepath) {
		Bitmap src = ImgUtil.loadBitmapFromFile(filepath);
		return createThumbImage(src);
	}

	public static Bitmap createThumbImage(Context context, int resourceId) {
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return createThumbImage(src);
	}

	private static Bitmap createThumbImage(Bitmap src) {
		if (src == null) {
			return null;
		}
		Bitmap thumbnail;
		// Example: a 1000x800 source starts at 500x400, then steps to 400x320 and 320x256, scaling
		// from the unrounded doubles each time, until the byte check passes.
		double h = src.getHeight() / 2.0;
		double w = src.getWidth() / 2.0;
		thumbnail = Bitmap.createScaledBitmap(src, (int) w, (int) h, true);
		// 逐步缩小，直到缩略图数据不超过上限
		while (ImgUtil.getBytesFromBitmap(thumbnail, false).length > MaxSizeOfBtm) {
			h *= 0.8;
			w *= 0.8;
			thumbnail = Bitmap.createScaledBitmap(src, (int) w, (int) h, true);
		}
		// Every scaling step reads from src, so the recycle has to wait until the loop has
		// finished.
		src.recycle();
		return thumbnail;
	}
}
