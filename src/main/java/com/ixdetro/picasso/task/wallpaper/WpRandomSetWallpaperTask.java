package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The auto change: sets one of the given images (File objects or paths), picked at random, as
 * the wallpaper on its own thread. With two images or more, the one set last time is not picked
 * again.
 */
public class WpRandomSetWallpaperTask extends Thread {

	private static final String tag = "WpRandomSetWallpaperTask";
	private static final String KEY_LAST_PATH = "AUTO_WALLPAPER_LAST_PATH";

	private Context mContext;
	private Object[] mFiles;

	public WpRandomSetWallpaperTask(Context context, Object[] files) {
		mContext = context.getApplicationContext();
		mFiles = files;
	}

	@Override
	public void run() {
		ArrayList<String> paths = new ArrayList<String>();
		for (Object f : mFiles) {
			File file = new File(f.toString());
			if (file.isFile() && file.length() > 0) {
				paths.add(file.getAbsolutePath());
			}
		}
		if (paths.isEmpty()) {
			LogUtil.i(tag, "no wallpaper to change to");
			return;
		}
		if (paths.size() > 1) {
			paths.remove(PrefUtil.getString(mContext, KEY_LAST_PATH, null));
		}
		String path = paths.get(new Random().nextInt(paths.size()));
		LogUtil.i(tag, "change to " + path);
		if (WpWallpaperUtil.setWallpaper(mContext, path)) {
			PrefUtil.putString(mContext, KEY_LAST_PATH, path);
		}
	}
}
