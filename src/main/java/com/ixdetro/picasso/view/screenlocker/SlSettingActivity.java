/*
 * Settings screen for the locker: its switch, shortcut apps, weather city and a link to the setup
 * guide. onCreate wires the rows and draws the shortcut row once. onResume reloads the switch icon
 * and the weather id from SlPrefs each time the screen comes back. Taps are dispatched by view id
 * in onClick. Editing shortcuts reads the saved list and shows the launchable activities in a
 * multi-choice dialog with the saved ones ticked; OK writes the ticked ones through
 * AppItem.writeJson and redraws the row. The weather id is edited in a numeric text dialog and
 * saved only when it is not blank.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The locker's settings: on or off, its shortcut apps (the first cell adds more), the city of its
 * weather and its setup guide.
 */
public class SlSettingActivity extends GeneralActivity implements View.OnClickListener {

	private ImageView mSwitch;
	private TextView mWeatherArea;
	private LinearLayout mShortcuts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_activity);
		mSwitch = (ImageView) findViewById(R.id.sl_switch);
		mWeatherArea = (TextView) findViewById(R.id.sl_weather_area);
		mShortcuts = (LinearLayout) findViewById(R.id.sl_shortcut_apps);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.sl_switch_layout).setOnClickListener(this);
		findViewById(R.id.sl_weather_layout).setOnClickListener(this);
		findViewById(R.id.sl_init_layout).setOnClickListener(this);
		// The row is drawn here and again after each pick, not in onResume.
		showShortcuts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the settings in onResume shows changes made while another screen, such as the
		// setup guide, was on top.
		mSwitch.setImageResource(SlPrefs.isLockerEnabled(this) ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
		mWeatherArea.setText(SlPrefs.getWeatherAreaId(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_layout) {
			finish();
		} else if (id == R.id.sl_switch_layout) {
			// The tap asks for the opposite of the saved state.
			boolean enable = !SlPrefs.isLockerEnabled(this);
			// the locker needs a theme to show
			if (enable && TextUtils.isEmpty(SlPrefs.getLockerId(this))) {
				ToastUtil.showToast(this, R.string.sl_no_theme);
				return;
			}
			// The icon is updated here because onResume does not run after an in-place tap.
			SlUtil.setLockerEnabled(this, enable);
			mSwitch.setImageResource(enable ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
		} else if (id == R.id.sl_weather_layout) {
			editWeatherArea();
		} else if (id == R.id.sl_init_layout) {
			startActivity(new Intent(this, SlinitSettingActivity.class));
		}
	}

	/**
	 * The shortcut apps' icons, after the cell that adds more.
	 */
	private void showShortcuts() {
		// The row is cleared before it is rebuilt, so a redraw after a pick does not duplicate
		// icons.
		mShortcuts.removeAllViews();
		int size = DeviceUtil.dip2px(this, 40);
		for (AppItem app : AppItem.readJson(this)) {
			ImageView icon = new ImageView(this);
			// The entry typed AppItem.MORE becomes the add cell that opens pickApps; any other
			// entry shows its app's icon.
			if (app.getType() == AppItem.MORE) {
				icon.setImageResource(android.R.drawable.ic_input_add);
				icon.setContentDescription(getString(R.string.sl_shortcut_add));
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickApps();
					}
				});
			} else {
				icon.setImageDrawable(app.getIcon());
				icon.setContentDescription(app.getName());
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Cells are 40dp with a quarter of that after each; at a density of 2 that is 80 px
			// cells with 20 px gaps.
			lp.rightMargin = size / 4;
			mShortcuts.addView(icon, lp);
		}
	}

	/**
	 * Lets the user tick the apps the locker offers, among the device's launchable ones.
	 */
	private void pickApps() {
		final PackageManager pm = getPackageManager();
		// Only activities that show in the launcher are offered, one row per activity, so an app
		// with two launcher activities appears twice.
		final List<ResolveInfo> infos = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		List<AppItem> current = AppItem.readJsonUnfiltered(this);
		final String[] names = new String[infos.size()];
		final boolean[] checked = new boolean[infos.size()];
		for (int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			names[i] = String.valueOf(info.loadLabel(pm));
			for (AppItem app : current) {
				// An app is ticked only when both its package and activity names match, so an app
				// saved with one of two activities shows only that row ticked.
				if (info.activityInfo.packageName.equals(app.getPkgName()) && info.activityInfo.name.equals(app.getActivityName())) {
					checked[i] = true;
				}
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.sl_shortcut_apps)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The same array supplies the initial ticks and records every change, and
						// OK reads it back.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new list follows the order of the launcher query, not the old saved
						// order, and unticked apps are dropped.
						List<AppItem> apps = new ArrayList<AppItem>();
						for (int i = 0; i < infos.size(); i++) {
							if (checked[i]) {
								apps.add(new AppItem(SlSettingActivity.this, infos.get(i).activityInfo.packageName,
										infos.get(i).activityInfo.name, names[i]));
							}
						}
						AppItem.writeJson(SlSettingActivity.this, apps);
						showShortcuts();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Asks for the weather service's id of the locker's city.
	 */
	private void editWeatherArea() {
		final EditText input = new EditText(this);
		// Numeric input, because the stored value is the weather service's numeric area id.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(SlPrefs.getWeatherAreaId(this));
		new AlertDialog.Builder(this)
				.setTitle(R.string.sl_weather_area)
				.setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String areaId = input.getText().toString().trim();
						// A blank entry keeps the old city rather than saving an empty id.
						if (!TextUtils.isEmpty(areaId)) {
							SlPrefs.setWeatherAreaId(SlSettingActivity.this, areaId);
							mWeatherArea.setText(areaId);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
