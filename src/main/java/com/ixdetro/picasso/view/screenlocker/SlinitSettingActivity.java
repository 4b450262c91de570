package com.ixdetro.picasso.view.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * The locker's setup guide: turn the system's own lock screen off, let the app draw over other
 * apps (the locker is drawn so), and on MIUI let it start by itself.
 */
public class SlinitSettingActivity extends GeneralActivity implements View.OnClickListener {

	/**
	 * Opens MIUI's auto-start screen, where the app is let start by itself (the locker and the
	 * wallpaper auto change need it there); does nothing on other systems.
	 */
	public static void setMiuiAutoLaunch(Context context) {
		if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.miui.securitycenter",
					"com.miui.permcenter.autostart.AutoStartManagementActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_init_setting_activity);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.sl_init_system_lock).setOnClickListener(this);
		findViewById(R.id.sl_init_overlay).setOnClickListener(this);
		findViewById(R.id.sl_init_autostart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_layout) {
			finish();
		} else if (id == R.id.sl_init_autostart) {
			setMiuiAutoLaunch(this);
		} else {
			Intent intent;
			if (id == R.id.sl_init_system_lock) {
				intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			} else {
				intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.op_failed);
			}
		}
	}
}
