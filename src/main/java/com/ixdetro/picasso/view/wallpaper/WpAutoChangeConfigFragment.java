/*
 * Settings screen for automatic wallpaper changing. It reads stored preferences into three
 * image-based switches (auto change, night mode, custom imported pictures) and a frequency tip,
 * then wires row clicks that flip those switches. Each switch change goes through setSwitchCheck,
 * which updates a flag and fires a private callback; the callback persists the preference and
 * schedules, cancels or triggers AutoWallpaperReceiver. The interval comes from parallel string
 * arrays indexed by mPosition and is passed to AutoWallpaperReceiver.setAlarm as a parsed double.
 * The static changeAutoChangeStatus path can also be called from other code with a Context, and
 * returns whether auto change ended up open or closed.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.screenlocker.SlinitSettingActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

public class WpAutoChangeConfigFragment extends BaseFragment {
	
	private static final String TAG = "WpAutoChangeConfigFragment";
	private ArrayAdapter<?> adapter;
	private LinearLayout autoChange;
	private LinearLayout frequency;
	private ImageView checkbox_autoChange_Custom;
	private FunChangeActivity mActivity;
	/**
	 * Snapshot of AUTO_WALLPAPERS_CUSTOM taken in initPreferences. Later toggles update the
	 * preference and autoChangeCustomIsChecked, but not this field.
	 */
	private boolean Wallpapers_Custom;
	private LinearLayout nightMode;
	/**
	 * Pushes a new instance through the activity's launchFragment. Any BaseActivity can launch it,
	 * but onCreate then requires a FunChangeActivity.
	 */
	public static void launch(BaseActivity activity) {
		activity.launchFragment(new WpAutoChangeConfigFragment());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a FunChangeActivity, or the cast throws ClassCastException.
		// mActivity is the Context for every preference, toast and broadcast below.
		mActivity = (FunChangeActivity) getActivity();
	}

	private ImageView checkbox_autoChange;
	private ImageView checkbox_nightMode;
	private String[] times;
	private String[] minute;
	/**
	 * Index into both times and minute. It defaults to 3 when WP_FREQUENCY_CHANGED was never
	 * stored and is replaced by the dialog choice.
	 */
	private int mPosition;

	private onCheckedChangeListener autoChangeListener;
	private onCheckedChangeListener nightModeListener;
	private onCheckedChangeListener autoChangeCustomListener;
	/**
	 * These three flags mirror what each switch image shows. setSwitchCheck compares against them
	 * to skip repeated updates.
	 */
	private boolean autoChangeIsChecked = false;
	private boolean nightModeIsChecked = false;
	private boolean autoChangeCustomIsChecked=false;
	private TextView frequenttime;
	/**
	 * Computed once in initPreferences and reused by judgeCloseAutoChange and the auto-change
	 * callbacks, so wallpapers added while this screen is open are not seen until the view is
	 * rebuilt.
	 */
	private boolean hasWallpapers;
	private View mBackView;
	private LinearLayout settings_autoChange_Custom;
	private LinearLayout settings_wautoChange_Custom_from;
	private TextView text_autoChange_op_import;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.wp_auto_change_config_fragment, container, false);
		// Views and arrays must be bound before initPreferences, which reads times[mPosition] and
		// toggles the switches.
		getFindViewById(view);
		// Preferences are loaded before the listeners exist. On the first creation, the
		// setSwitchCheck calls inside initPreferences therefore only change flags and images and
		// persist nothing. If either call throws, the error is only printed and the view is still
		// returned, possibly with some rows not wired.
		try {
			initPreferences(view);
			setViewListener(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the preferences are loaded. A missing SD card or an empty wallpaper set then
		// forces WP_AUTO_CHANGED off and shows the reason on opening.
		judgeCloseAutoChange();
		return view;
	}

	private void initPreferences(View view) {
		Wallpapers_Custom = PrefUtil.getBoolean(mActivity,
				"AUTO_WALLPAPERS_CUSTOM", false);
		hasWallpapers = WpWallpaperUtil.isExistWallpapers(mActivity);
		mPosition = PrefUtil.getInt(mActivity,
				"WP_FREQUENCY_CHANGED", 3);
		// The switch is shown on, and the auto_change_wallpaper_open section made visible, only
		// when WP_AUTO_CHANGED is stored true and local wallpapers exist. In every other case the
		// switch is set off.
		if (PrefUtil.getBoolean(mActivity,
				"WP_AUTO_CHANGED", false)) {
			if (hasWallpapers) {
				if (PrefUtil.getBoolean(mActivity,
						"WP_AUTO_CHANGED", false)) {
					setSwitchCheck(true, checkbox_autoChange);
					view.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
				} else {
					setSwitchCheck(false, checkbox_autoChange);
					PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
				}
			} else {
				setSwitchCheck(false, checkbox_autoChange);
			}
		} else {
			setSwitchCheck(false, checkbox_autoChange);
		}
		// With no wallpapers, autoChangeIsChecked is false here on first creation, so this passes
		// close=true. The alarm is cancelled and WP_AUTO_CHANGED is written false, without a
		// toast.
		if (!hasWallpapers) {
			checkbox_autoChange.setClickable(false);
			checkbox_autoChange.setEnabled(false);
			changeAutoChangeStatus(!autoChangeIsChecked);
		}
		// The change_wallpaper_frequency_tip format string receives the entry label at mPosition.
		// A stored index beyond the array throws and lands in the catch in onCreateView.
		String text = String.format(getResources().getString(
				R.string.change_wallpaper_frequency_tip), times[mPosition]);
		frequenttime.setText(text);
		if(PrefUtil.getBoolean(mActivity, "NIGHT_MODE", false)){
			setSwitchCheck(true, checkbox_nightMode);
		}else {
			setSwitchCheck(false, checkbox_nightMode);
		}
		// The import row is enabled and darkened only when both custom import and auto change are
		// on. With custom import on but auto change off, the row keeps its layout state.
		if(Wallpapers_Custom){
			setSwitchCheck(true, checkbox_autoChange_Custom);
			if(autoChangeIsChecked){
				text_autoChange_op_import.setTextColor(Color.BLACK);
				settings_wautoChange_Custom_from.setEnabled(true);
			}
		}else {
			setSwitchCheck(false, checkbox_autoChange_Custom); 
			text_autoChange_op_import.setTextColor(getResources()
					.getColor(R.color.gray_mid)); 
			settings_wautoChange_Custom_from.setEnabled(false);
		}
	}

	/**
	 * 设置是否打开的开关的状态
	 */
	private void setSwitchCheck(boolean enable, ImageView target) {
		// Each switch is identified by its view id. An ImageView with any other id skips the flag
		// and callback and only gets its image set.
		switch (target.getId()) {
		case R.id.checkBox_autoChange:
			// Returning when the flag already matches stops the callbacks from recursing. For
			// example, the auto-change callback calls changeAutoChangeStatus, which calls
			// setSwitchCheck(true) again, and this return ends that loop.
			if (autoChangeIsChecked == enable) {
				return;
			}
			autoChangeIsChecked = enable;
			if (null != autoChangeListener) {
				autoChangeListener.onCheckedChanged(target, enable);
			}
			break;
		case R.id.checkBox_autoChange_Custom:
			if (autoChangeCustomIsChecked == enable) {
				return;
			}
			autoChangeCustomIsChecked = enable;
			if (null != autoChangeCustomListener) {
				autoChangeCustomListener.onCheckedChanged(target, enable);
			}
			break;
		case R.id.checkBox_nightMode:
			if (nightModeIsChecked == enable) {
				return;
			}
			nightModeIsChecked = enable;
			if (null != nightModeListener) {
				nightModeListener.onCheckedChanged(target, enable);
			}
			break;
		}
		
		// The image is changed after the callback, so the drawable shows the requested state once
		// the callback has finished.
		if (enable) {
			target.setImageResource(R.drawable.sm_sl_checked);
		} else {
			target.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}

	private void getFindViewById(View view) {
		autoChange = (LinearLayout) view.findViewById(R.id.settings2_autoChange);
		checkbox_autoChange = (ImageView) view
				.findViewById(R.id.checkBox_autoChange);
		frequency = (LinearLayout) view.findViewById(R.id.settings2_frequency);
		adapter = ArrayAdapter.createFromResource(mActivity,
				R.array.auto_change_frequency_entry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //设置下拉列表样式

		this.nightMode = (LinearLayout) view.findViewById(R.id.auto_change_night_mode);
		this.checkbox_nightMode = (ImageView) view.findViewById(R.id.checkBox_nightMode);
		// times supplies the labels and minute the matching values, which are parsed as doubles
		// for the alarm. Both are indexed by mPosition, so the two arrays must keep the same
		// length and order.
		times = getResources().getStringArray(
				R.array.auto_change_frequency_entry);
		minute = getResources().getStringArray(
				R.array.auto_change_frequency_value);
		mBackView = view.findViewById(R.id.back_layout);
		frequenttime = (TextView) view.findViewById(R.id.auto_change_frequency_tip);
		checkbox_autoChange_Custom = (ImageView) view.findViewById(R.id.checkBox_autoChange_Custom);
		settings_autoChange_Custom = (LinearLayout) view.findViewById(R.id.settings_autoChange_Custom);
		settings_wautoChange_Custom_from = (LinearLayout) view.findViewById(R.id.settings_autoChange_Custom_from);
		text_autoChange_op_import = (TextView) view.findViewById(R.id.text_autoChange_op_import);
		
	}

	/**
	 * Returns true when the SD card is not mounted or hasWallpapers is false, after showing a
	 * toast and writing WP_AUTO_CHANGED false. When both apply, the SD check comes first, so only
	 * its message is shown.
	 */
	private boolean judgeCloseAutoChange() {
		boolean isClosed = false;
		if (!DeviceUtil.isSDCardMounted()) {
			isClosed = true;
			Toast.makeText(mActivity, mActivity.getString(R.string.not_found_sdcard_cannot_open_autochange),
							Toast.LENGTH_SHORT).show();
			checkbox_autoChange.setClickable(false);
			PrefUtil.putBoolean(mActivity,
					"WP_AUTO_CHANGED", false);
		} else {
			if (!hasWallpapers) {
				Toast.makeText(mActivity, mActivity.getString(R.string.local_no_wallpaper_change),
								Toast.LENGTH_SHORT).show();
				checkbox_autoChange.setClickable(false);
				PrefUtil.putBoolean(mActivity,
						"WP_AUTO_CHANGED", false);
				isClosed = true;
			}
		}
		return isClosed;
	}

	private void setViewListener(final View root) {
		//自动更换
		autoChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A true result means auto change cannot be enabled now, so the click does nothing
				// further.
				if (judgeCloseAutoChange()) {
					return;
				}
				if (autoChangeIsChecked) {
					setSwitchCheck(false, checkbox_autoChange);
				} else {
					// The auto_change_first flag makes setMiuiAutoLaunch run only on the first
					// enabling, until that preference is cleared.
					if (!PrefUtil.getBoolean(root.getContext(), "auto_change_first", false)) {
						SlinitSettingActivity.setMiuiAutoLaunch(root.getContext());
						PrefUtil.putBoolean(root.getContext(), "auto_change_first", true);
					}
					setSwitchCheck(true, checkbox_autoChange);
					// When the switch turns on with custom import enabled, the user is warned if
					// fewer than two pictures are imported.
					if(getEnableCustomImportState(mActivity)){
						ShowNoticeAboutCustomImportWallpaper(mActivity);
					}
				}
			}
		});
		// Fired by setSwitchCheck after autoChangeIsChecked is already updated, so the visibility
		// here follows the new state. enabled=true becomes close=false for changeAutoChangeStatus.
		autoChangeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final ImageView target, boolean enabled) {
				if(autoChangeIsChecked){
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.VISIBLE);
				}else {
					root.findViewById(R.id.auto_change_wallpaper_open).setVisibility(View.GONE);
					
				}
				changeAutoChangeStatus(!enabled);
			}
		}; 
		
		//sdcard自定义图片替换
		settings_autoChange_Custom.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if (autoChangeCustomIsChecked) {  
					setSwitchCheck(false, checkbox_autoChange_Custom);
				} else {
					setSwitchCheck(true, checkbox_autoChange_Custom);
				}
			}
		});
		// This callback only forwards the new state; changeCustomAbleStatus persists it and
		// triggers the receiver.
		autoChangeCustomListener = new onCheckedChangeListener(){
			@Override
			public void onCheckedChanged(ImageView target, boolean enabled) {
				changeCustomAbleStatus(enabled);
				
			}
		};
		settings_wautoChange_Custom_from.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The import screen opens only when DeviceUtil.hasEnoughSpace(8*1024)
						// passes. Otherwise a storage-full toast is shown and nothing is launched.
						if (DeviceUtil.hasEnoughSpace(8*1024)) {
							WpAutoChangeHomeFragment.launch(mActivity);
						} else {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.sdcard_full),
											Toast.LENGTH_SHORT).show();
						}
					}
				});

		//自动更换频率
		frequency.setOnClickListener(new View.OnClickListener() {
			// Holds the dialog returned by builder.show() so the positive button can read the
			// selected index. The button can only be pressed after show() has returned and
			// assigned it.
			CustomAlertDialog singleDialog = null;

			@Override
			public void onClick(View v) {
				int height = DeviceUtil.getDisplayH(mActivity)/2;
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
				builder.setTitle(getString(R.string.change_wallpaper_frequency_title));
				builder.setSingleChoiceItems(times, mPosition,height);
				builder.setCancelable(true);
				builder.setPositiveButtonSelected(true);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is stored and the alarm rescheduled before the attached
						// check, so the new interval takes effect even if the fragment has left
						// its activity.
						mPosition = singleDialog.getFlag();
						PrefUtil.putInt(mActivity,
								"WP_FREQUENCY_CHANGED", mPosition);
						AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
						dialog.dismiss();
						// getResources needs the fragment to be attached. When it has been
						// detached, only the on-screen tip update is skipped.
						if (!isAdded()) {
							return;
						}
						String tipFormat = getResources().getString(R.string.change_wallpaper_frequency_tip);
						String text = String.format(tipFormat, times[mPosition]);
						frequenttime.setText(text);
					}

				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				singleDialog = builder.show();
			}
		});
		
		
		this.nightMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				if (nightModeIsChecked) {
					setSwitchCheck(false, checkbox_nightMode);
				} else {
					setSwitchCheck(true, checkbox_nightMode);
				}
			}
		});
		
		// The switch is already updated when this fires, so initiative is false to avoid calling
		// setSwitchCheck again. enabled=true stores NIGHT_MODE true.
		nightModeListener = new onCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final ImageView target, boolean enabled) {
				changeNightModeStatus(!enabled, false);
			}
		};
		
		
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops this fragment off the activity's back stack, running the transaction
				// immediately rather than scheduling it.
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});

	} 
 
	/**
	 * Turning custom import on stores the preference, enables the import row and warns about fewer
	 * than two pictures. It then re-arms the alarm with the interval at mPosition and broadcasts
	 * to AutoWallpaperReceiver at once. Turning it off stores false, greys the row and still sends
	 * one broadcast. Neither branch checks whether auto change itself is on.
	 */
	private void changeCustomAbleStatus(boolean enable){ 
		if(enable){
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", true);
			text_autoChange_op_import.setTextColor(Color.BLACK);
			settings_wautoChange_Custom_from.setEnabled(true);
			ShowLessTwoPicture(); 
			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));//重设时间  
			Intent receiver = new Intent(mActivity, AutoWallpaperReceiver.class); 
			mActivity.sendBroadcast(receiver);//强行更换一次
		}else{
			PrefUtil.putBoolean(mActivity, "AUTO_WALLPAPERS_CUSTOM", false);
			text_autoChange_op_import.setTextColor(getResources()
					.getColor(R.color.gray_mid)); 
			settings_wautoChange_Custom_from.setEnabled(false);
			Intent receiver = new Intent(mActivity, AutoWallpaperReceiver.class); 
			mActivity.sendBroadcast(receiver);//强行更换一次
		}
	} 
	/**
	 * turnOff true stores NIGHT_MODE false. With initiative the switch is also updated
	 * to match.
	 */
	private void changeNightModeStatus(boolean turnOff, boolean initiative) { 
		if (turnOff) {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", false);
			if (initiative) {
				setSwitchCheck(false, checkbox_nightMode);
			}
		} else {
			PrefUtil.putBoolean(mActivity, "NIGHT_MODE", true);
			if (initiative) {
				setSwitchCheck(true, checkbox_nightMode);
			}
		}
	}

	/**
	 * close=true turns auto change off. The static call writes WP_AUTO_CHANGED (initiative true)
	 * and returns the resulting state, and the switch is then set to match. Opening also clears
	 * live wallpaper auto change through closeLwAutoChange. The nested setSwitchCheck returns
	 * early when the flag already matches.
	 */
	private void changeAutoChangeStatus(boolean close) {
		eventAutoChangeAnalysis(mActivity, close);
		AutoChangeType autoChangeType = changeAutoChangeStatus(mActivity, close, hasWallpapers, true);
		if(AutoChangeType.CloseAutoChange == autoChangeType) {
			setSwitchCheck(false, checkbox_autoChange);
		} else {
			closeLwAutoChange();
			setSwitchCheck(true, checkbox_autoChange);
		}
	}
	
	/**
	 * Clears both the LW_AUTO_CHANGED preference and the live wallpaper setting in LwPrefUtil.
	 */
	private void closeLwAutoChange() {
		PrefUtil.putBoolean(mActivity,
				"LW_AUTO_CHANGED", false);
		LwPrefUtil
				.setAutoChangeLiveWallpaper(mActivity, false);
	}
	
	/**
	 * initiative decides whether WP_AUTO_CHANGED is written; with false only the alarm and the
	 * broadcast are affected. As in the private overload, true closes.
	 */
	public static AutoChangeType changeAutoChangeStatus(
			Context context,
			boolean close, 
			boolean hasWallpapers, 
			boolean initiative) {
		if (hasWallpapers) {
			return hasWallpapersChangeStatus(context, close, initiative);
		} else {
			return noWallpapersChangeStatus(context, close, initiative);
		}
	}
	
	/**
	 * Always cancels the alarm and returns CloseAutoChange, whatever close is. A toast explains
	 * the refusal only when the caller asked to open: it names the missing SD card when none is
	 * mounted, and the empty wallpaper set otherwise.
	 */
	private static AutoChangeType noWallpapersChangeStatus(
			Context context,
			boolean close, 
			boolean initiative) {
		AutoWallpaperReceiver.cancleAlarm(context);
		if (initiative) {
			PrefUtil.putBoolean(context,
					"WP_AUTO_CHANGED", false);
		}
		if ((!close)) {
			if ((!DeviceUtil.isSDCardMounted())) {
				Toast.makeText(context, context.getString(R.string.not_found_sdcard),
								Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
								context.getString(R.string.local_no_wallpaper_change),
								Toast.LENGTH_SHORT).show();
			}
		}
		return AutoChangeType.CloseAutoChange;
	}
	
	/**
	 * Both branches cancel the existing alarm first. Closing returns CloseAutoChange. Opening
	 * optionally stores WP_AUTO_CHANGED true and sends an explicit broadcast to
	 * AutoWallpaperReceiver, without scheduling a new alarm here.
	 */
	private static AutoChangeType hasWallpapersChangeStatus(final Context context,
			boolean close, 
			boolean initiative) {
		AutoWallpaperReceiver.cancleAlarm(context);
		if (close) {
			if (initiative) {
				PrefUtil.putBoolean(context,
						"WP_AUTO_CHANGED", false);
			}
			return AutoChangeType.CloseAutoChange;
		} else {
			if (initiative) {
				PrefUtil.putBoolean(context,
						"WP_AUTO_CHANGED", true);
			}
			Intent receiver = new Intent(context, AutoWallpaperReceiver.class); 
			context.sendBroadcast(receiver);
			return AutoChangeType.OpenAutoChange;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			AutoWallpaperReceiver.cancleAlarm(mActivity);
			AutoWallpaperReceiver.setAlarm(mActivity, Double.parseDouble(minute[mPosition]));
		} catch (Exception e) { 
			e.printStackTrace();
		}
	} 
	
	/**
	 * Internal callback that setSwitchCheck fires only when a switch's flag actually changes
	 * value.
	 */
	private interface onCheckedChangeListener {
		void onCheckedChanged(ImageView target, boolean enabled);
	} 
	
	private void sendAutoChangeStatusBroadcast(){
		
	}
	
	/**
	 * Warns when WpAutoChangeDbAdapter reports fewer than two imported pictures: a size of 1 shows
	 * need_import_more_2image, while 2 or more shows nothing. A failing size query shows the
	 * generic retry toast instead.
	 */
	private void ShowLessTwoPicture(){
		//如果还没有导入两张有效的图片
		WpAutoChangeDbAdapter instance=WpAutoChangeDbAdapter.getInstance();
		try {
			if(2>instance.getSize(mActivity)){ 
				Toast.makeText(mActivity, mActivity.getString(R.string.need_import_more_2image), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			ToastUtil.showToast(mActivity,R.string.error_unknow_please_tryagain);
		}
	}
	/**
	 * Same fewer-than-two check as ShowLessTwoPicture, but with the no_custom_wallpaper message
	 * and taking any Context, so it can be used outside this fragment.
	 */
	public static void ShowNoticeAboutCustomImportWallpaper(Context context) {
		WpAutoChangeDbAdapter instance=WpAutoChangeDbAdapter.getInstance();
		try {
			if(2>instance.getSize(context)){ 
				Toast.makeText(context, context.getResources().getString(R.string.no_custom_wallpaper), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context,R.string.error_unknow_please_tryagain);
		}
	}
	/**
	 * Reads AUTO_WALLPAPERS_CUSTOM, with false as the default when it was never stored.
	 */
	public static boolean getEnableCustomImportState(Context context){
		return PrefUtil.getBoolean(context, "AUTO_WALLPAPERS_CUSTOM", false);
	}

	private static void eventAutoChangeAnalysis(Context context, boolean close) {
	}
		
}
