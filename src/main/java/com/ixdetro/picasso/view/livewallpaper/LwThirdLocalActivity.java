/*
 * Asks the package manager once, in onCreate, for every service that declares the live wallpaper
 * service interface. The resulting list serves both as the adapter's data and as the lookup for
 * the tapped row, so row positions index it directly. Each row shows the service's icon and label.
 * A tap builds the service's component from its package and class name and opens the system's
 * preview for it, falling back to the chooser and then to a toast.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.List;

/**
 * The live wallpapers other apps installed on the device; a tap opens the system's preview of
 * one, where it is set.
 */
public class LwThirdLocalActivity extends GeneralActivity implements AdapterView.OnItemClickListener {

	private List<ResolveInfo> mWallpapers;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, LwThirdLocalActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_third_local_activity);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final PackageManager pm = getPackageManager();
		// Every installed service the wallpaper service intent resolves to, with its meta-data
		// loaded; an empty result shows the empty view.
		mWallpapers = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		list.setOnItemClickListener(this);
		list.setAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.lw_third_local_item, mWallpapers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and inflates only new rows.
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.lw_third_local_item, parent, false);
				ResolveInfo info = getItem(position);
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
				((TextView) view.findViewById(R.id.title)).setText(info.loadLabel(pm));
				return view;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo info = mWallpapers.get(position);
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// The component names the tapped service, so the preview opens on it rather than on the
		// whole list.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		try {
			startActivity(intent);
		} catch (Exception e) {
			// systems without the preview screen still have the chooser
			try {
				startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			} catch (Exception chooserError) {
				chooserError.printStackTrace();
				// Neither the preview nor the chooser could be opened.
				ToastUtil.showToast(this, R.string.op_failed);
			}
		}
	}
}
