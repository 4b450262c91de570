package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.util.ArrayList;

/**
 * Fetches the wallpaper categories from the server and keeps the answer, so the screens that
 * choose among them (the one-key change) have them at once, also offline.
 */
public class WpCategoryUpdateTask extends AsyncTaskNew<Void, Void, Void> {

	private static final String KEY_CATEGORY_JSON = "WP_CATEGORY_JSON";

	private Context mContext;

	public WpCategoryUpdateTask(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The categories last fetched; empty before the first fetch.
	 */
	public static ArrayList<CategoryBean> getCategories(Context context) {
		String json = PrefUtil.getString(context, KEY_CATEGORY_JSON, null);
		ArrayList<CategoryBean> categories = json == null ? null : CategoryBean.getMetaInfo().getItemListFromJson(json);
		return categories == null ? new ArrayList<CategoryBean>() : categories;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String json = NetUtil.requestData(mContext, UrlUtil.getItemListUrl(WpBean.getMetaInfo().module) + "/category");
		if (json != null) {
			PrefUtil.putString(mContext, KEY_CATEGORY_JSON, json);
		}
		return null;
	}
}
