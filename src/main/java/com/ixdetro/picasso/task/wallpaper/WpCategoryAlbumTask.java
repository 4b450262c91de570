/*
 * One request runs in the background, and its raw JSON is stored in preferences; nothing is handed
 * back to the caller.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

/**
 * Fetches the wallpaper albums shown beside the categories and keeps the answer for the
 * category page.
 */
public class WpCategoryAlbumTask extends AsyncTaskNew<Void, Void, Void> {

	/**
	 * The preference key for the stored answer; each successful fetch overwrites the previous one.
	 */
	private static final String KEY_ALBUM_JSON = "WP_CATEGORY_ALBUM_JSON";

	private Context mContext;

	public WpCategoryAlbumTask(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The album module's list address, filtered by the wallpaper module's type.
		String json = NetUtil.requestData(mContext, UrlUtil.getItemListUrl(AlbumBean.getMetaInfo().module)
				+ "?type=" + WpBean.getMetaInfo().type);
		// A failed request gives null and leaves the last stored answer in place.
		if (json != null) {
			PrefUtil.putString(mContext, KEY_ALBUM_JSON, json);
		}
		return null;
	}
}
