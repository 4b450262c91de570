package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.receiver.wallpaper.WpOnekeyDownloadReceiver;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one-key change: the user picks the wallpaper categories to change among (CATEGORY_ID,
 * comma-separated ids) and changes the wallpaper at once. WpOnekeyDownloadReceiver downloads the
 * wallpapers; the one it fetched ahead (NEXT_ONEKEY_WALLPAPER) is set without waiting.
 */
public class WpOnekeyChangeSetActivity extends GeneralActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String KEY_CATEGORY_ID = "CATEGORY_ID";
	private static final String KEY_NEXT_WALLPAPER = "NEXT_ONEKEY_WALLPAPER";

	private ListView mListView;
	private ArrayList<CategoryBean> mCategories = new ArrayList<CategoryBean>();

	public static void launch(Context context) {
		context.startActivity(new Intent(context, WpOnekeyChangeSetActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_onekey_change_set_activity);
		mListView = (ListView) findViewById(R.id.wp_onekey_category_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.wp_onekey_change_btn).setOnClickListener(this);
		showCategories();
		// The categories are fetched again, so the list follows the server's.
		new WpCategoryUpdateTask(this) {
			@Override
			protected void onPostExecute(Void result) {
				if (!isFinishing()) {
					showCategories();
				}
			}
		}.execute();
	}

	/**
	 * Lists the kept categories, the chosen ones checked.
	 */
	private void showCategories() {
		mCategories = WpCategoryUpdateTask.getCategories(this);
		List<String> chosen = Arrays.asList(PrefUtil.getString(this, KEY_CATEGORY_ID, "").split(","));
		ArrayList<String> names = new ArrayList<String>();
		for (CategoryBean category : mCategories) {
			names.add(category.name);
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < mCategories.size(); i++) {
			mListView.setItemChecked(i, chosen.contains(mCategories.get(i).id));
		}
	}

	/**
	 * Keeps the checked categories; the receiver reloads its wallpaper list on CATEGORY_CHANGED.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < mCategories.size(); i++) {
			if (mListView.isItemChecked(i)) {
				ids.add(mCategories.get(i).id);
			}
		}
		PrefUtil.putString(this, KEY_CATEGORY_ID, ids.isEmpty() ? null : TextUtils.join(",", ids));
		PrefUtil.putBoolean(this, "CATEGORY_CHANGED", true);
		PrefUtil.putString(this, KEY_NEXT_WALLPAPER, null);
	}

	/**
	 * Sets the wallpaper fetched ahead and fetches the next; while one is downloading, asks the
	 * receiver to set it when done; otherwise has it download one and set it.
	 */
	@Override
	public void onClick(View v) {
		if (PrefUtil.getString(this, KEY_CATEGORY_ID, null) == null) {
			ToastUtil.showToast(this, R.string.wp_onekey_no_category);
			return;
		}
		String next = PrefUtil.getString(this, KEY_NEXT_WALLPAPER, null);
		if ("downloading".equals(next)) {
			PrefUtil.putBoolean(this, "ONEKEY_WALLPAPER_NEED_SETTING", true);
			ToastUtil.showToast(this, R.string.wp_onekey_changing);
		} else if (next != null && new File(next).exists()) {
			PrefUtil.putString(this, KEY_NEXT_WALLPAPER, null);
			new WpSetWallpaperTask(this, next).executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
			sendToReceiver(WpOnekeyDownloadReceiver.ACTION_ONEKEY_DOWNLOAD);
		} else {
			ToastUtil.showToast(this, R.string.wp_onekey_changing);
			sendToReceiver(WpOnekeyDownloadReceiver.ACTION_ONEKEY_DOWNLOAD_AND_SET);
		}
	}

	private void sendToReceiver(String action) {
		sendBroadcast(new Intent(this, WpOnekeyDownloadReceiver.class).setAction(action));
	}
}
