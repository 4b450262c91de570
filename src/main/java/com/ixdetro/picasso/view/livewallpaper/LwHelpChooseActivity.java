package com.ixdetro.picasso.view.livewallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * Help for a live wallpaper that didn't get set: how to pick it in the system's live wallpaper
 * list, and a button that opens that list.
 */
public class LwHelpChooseActivity extends GeneralActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_help_choose_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.lw_help_choose_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout) {
			finish();
		} else {
			try {
				startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.op_failed);
			}
		}
	}
}
