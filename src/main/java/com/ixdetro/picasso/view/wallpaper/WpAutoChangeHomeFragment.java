/*
 * Lets the user pick the images the custom auto change turns through, shown in a grid. loadImages
 * gathers the paths on a pool thread: first the rows of WpAutoChangeDbAdapter, then .jpg files
 * from four local wallpaper folders, then the device's photos. onPostExecute swaps the results
 * into mImages and mChosen on the main thread. A tap adds the path to both mChosen and the
 * database, or removes it from both, then redraws the grid and the count.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The images the custom auto change turns through (AUTO_WALLPAPERS_CUSTOM): the downloaded
 * wallpapers and the device's photos in a grid; a tap puts an image on the list
 * (WpAutoChangeDbAdapter) or takes it off.
 */
public class WpAutoChangeHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The grid's rows in display order; adapter positions and onItemClick index into it, and it is
	 * replaced only on the main thread.
	 */
	private final ArrayList<String> mImages = new ArrayList<String>();
	/**
	 * Paths on the auto-change list; onItemClick keeps it in step with the database rows, and
	 * getView checks it for each cell.
	 */
	private final HashSet<String> mChosen = new HashSet<String>();
	private BaseAdapter mAdapter;
	private TextView mCountView;

	public static void launch(BaseActivity activity) {
		activity.launchFragment(new WpAutoChangeHomeFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_auto_change_home_fragment, container, false);
		view.findViewById(R.id.wp_auto_custom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mCountView = (TextView) view.findViewById(R.id.wp_auto_custom_count);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public Object getItem(int position) {
				return mImages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_auto_change_home_item, parent, false);
				}
				String path = mImages.get(position);
				GlideUtil.loadImage(parent.getContext(), path, (ImageView) convertView.findViewById(R.id.wp_auto_custom_img));
				// Both visibilities are set because convertView may be a recycled cell that showed
				// another path's check mark.
				convertView.findViewById(R.id.wp_auto_custom_check).setVisibility(mChosen.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView grid = (GridView) view.findViewById(R.id.wp_auto_custom_grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		loadImages(getActivity().getApplicationContext());
		return view;
	}

	/**
	 * Lists the images in the background: those on the list first, then the downloaded
	 * wallpapers, then the photos, the newest first.
	 */
	private void loadImages(final Context context) {
		// Filled on the pool thread and read only in onPostExecute, which is posted after
		// doInBackground has returned.
		final ArrayList<String> chosen = new ArrayList<String>();
		new AsyncTaskNew<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				Cursor cursor = null;
				try {
					cursor = WpAutoChangeDbAdapter.getInstance().findAll(context);
					while (cursor.moveToNext()) {
						chosen.add(cursor.getString(cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH)));
					}
				} finally {
					// Runs even when getColumnIndexOrThrow throws, so the database cursor is
					// closed on every path out.
					CtxUtil.closeDBCursor(cursor);
				}
				// Insertion order is kept and repeated paths are ignored, so chosen images lead
				// the grid: with chosen [a.jpg] and a folder holding a.jpg and b.jpg, the result
				// is [a.jpg, b.jpg].
				LinkedHashSet<String> images = new LinkedHashSet<String>(chosen);
				addFolder(images, Const.Dir.getLocalWp());
				addFolder(images, Const.Dir.getExteranlLocalWp(context));
				addFolder(images, Const.Dir.getLocalProtraitWp());
				addFolder(images, Const.Dir.getExteranlLocalPortraitWp(context));
				try {
					// Asks only for the DATA column, which getString(0) reads, newest modification
					// first; the loop allows a null cursor.
					cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					while (cursor != null && cursor.moveToNext()) {
						images.add(cursor.getString(0));
					}
				} finally {
					CtxUtil.closeDBCursor(cursor);
				}
				// A list gives the adapter access by position.
				return new ArrayList<String>(images);
			}

			@Override
			protected void onPostExecute(ArrayList<String> images) {
				// mChosen and mImages are changed only here on the main thread, together, so
				// getView never sees a half-loaded state.
				mChosen.clear();
				mChosen.addAll(chosen);
				mImages.clear();
				mImages.addAll(images);
				mAdapter.notifyDataSetChanged();
				showCount();
			}
		}.execute();
	}

	private static void addFolder(LinkedHashSet<String> images, String dir) {
		// An empty dir, or a folder that cannot be listed, yields null and adds nothing.
		File[] files = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only regular files whose name ends in lowercase ".jpg" are taken; ".JPG" does
				// not match.
				if (file.isFile() && file.getName().endsWith(".jpg")) {
					images.add(file.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mImages.get(position);
		// remove returns true only when the path was chosen, which makes the tap a toggle: remove
		// on the second tap, add on the first.
		if (mChosen.remove(path)) {
			WpAutoChangeDbAdapter.getInstance().delete(getActivity(), path);
		} else {
			mChosen.add(path);
			WpAutoChangeDbAdapter.getInstance().insert(getActivity(), path);
		}
		mAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// getString needs the fragment attached, and onPostExecute can arrive after it has been
		// detached.
		if (isAdded()) {
			mCountView.setText(getString(R.string.wp_auto_custom_count, mChosen.size()));
		}
	}
}
