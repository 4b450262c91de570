/*
 * Shows the local settings screen: it reads saved preference values into text labels and switch
 * icons, flips them when their rows are tapped, and launches related screens. initView looks up
 * the views, hides rows that the online config, screen check or storage check rule out, and sends
 * row clicks to onClick. getSwitchState repaints the labels and icons from stored values. It runs
 * on each onResume and after the download-location toggle, so the screen reflects what is saved.
 * The wallpaper scroll choice is held in two fields and is only written out in onPause. Setting a
 * photo as wallpaper is a chain: gallery pick, then a crop into a temp file, then set wallpaper
 * from that file.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwHelpChooseActivity;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeSetActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.androidesk.R;

import java.io.File;

public class LocalSetActivity extends GeneralActivity implements
		View.OnClickListener {
	private static final String tag = "LocalSetActivity";
	/**
	 * Request codes that onActivityResult uses to tell the gallery pick result from the crop
	 * result; the pick result leads into the crop.
	 */
	public static final int PHOTO_PICTURE = 100;
	public static final int PHOTO_CROP = 101;
	private RelativeLayout mFavourLayout;
	private RelativeLayout mDownloadFavourLayout;
	private RelativeLayout mLwSoundLayout;
	private LinearLayout mBackLayout;
	private RelativeLayout mLwFailureLayout;
	/**
	 * Starts this screen from any context with a plain explicit intent carrying no extras.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, LocalSetActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_loacl_activity);
		initView();

	}

	private View mWpDownloadSetView;
	private TextView mWpDownloadPathTv;

	private TextView mFavourDes;
	private TextView mWpDownloadDes;
	private TextView mDownloadFavourDes;
	private TextView mLwSoundDes;
	private TextView mWpModleDes;

	private ImageView mWpDownloadSwitch;
	private ImageView mFavourSwitch;
	private ImageView mDownloadFavourSwitch;
	private ImageView mWpModleSwitch;
	private ImageView mLwSoundSwitch;
	private CustomAlertDialog mImageloadWayDialog;
	private RelativeLayout mPortraitHelpLayout;
	private RelativeLayout mWpModleLayout;
	private View mPhotoWpView;
	private View mOneKeyWpView;
	private View mAutoWpView;
	private View mSamsungSet;

	private void initView() {

		mBackLayout = (LinearLayout)findViewById(R.id.back_layout);
		mWpDownloadSetView = findViewById(R.id.wp_download_set_layout);

		mFavourLayout = (RelativeLayout) findViewById(R.id.favour_layout);
		mDownloadFavourLayout = (RelativeLayout) findViewById(R.id.favour_with_download_layout);
		mLwSoundLayout = (RelativeLayout) findViewById(R.id.lw_sound_layout);
		mLwFailureLayout = (RelativeLayout) findViewById(R.id.lw_failure_layout);
        mPortraitHelpLayout = (RelativeLayout)findViewById(R.id.portrait_help_layout);
		mWpModleLayout = (RelativeLayout)findViewById(R.id.wp_modle_set_layout);
		mOneKeyWpView = findViewById(R.id.onekey_change_ll);
		mAutoWpView = findViewById(R.id.auto_change_ll);
		mPhotoWpView = findViewById(R.id.photo_setwp_ll);

		mWpDownloadPathTv = (TextView) findViewById(R.id.wp_download_path_tv);
		mWpDownloadDes = (TextView) findViewById(R.id.wp_download_set_desc_tv);

		mFavourDes = (TextView) findViewById(R.id.favour_describle);
		mDownloadFavourDes = (TextView) findViewById(R.id.favour_statu);
		mLwSoundDes = (TextView) findViewById(R.id.lw_sound_describle);
		mWpModleDes = (TextView) findViewById(R.id.wp_modle_set_desc_tv);

		mWpDownloadSwitch = (ImageView) findViewById(R.id.wp_download_set_switch);
		mFavourSwitch = (ImageView) findViewById(R.id.favour_switch);
		mDownloadFavourSwitch = (ImageView) findViewById(R.id.favour_with_download_switch);
		mWpModleSwitch = (ImageView) findViewById(R.id.wp_modle_set_switch);
		mLwSoundSwitch = (ImageView) findViewById(R.id.lw_sound_switch);
		mSamsungSet = findViewById(R.id.samsung_set);

		// Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
		// missing or other config value hides the wallpaper-direction row.
		boolean isShowModleSwitch = Boolean.parseBoolean(UmengOnlineUtil.getConfigParam(this, "set_wp_model_switch"));
		if (isShowModleSwitch) {
			mWpModleLayout.setVisibility(View.VISIBLE);
		}else{
			mWpModleLayout.setVisibility(View.GONE);
		}
		// The Samsung settings entry is shown and wired only when PretendScreen reports true;
		// otherwise it is removed from the layout.
		if (WpDisplayUtil.getInstance(this).PretendScreen(this)) {
            mSamsungSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(LocalSetActivity.this, SetSamsungActivity.class);
                    startActivity(intent);
                }
            });
		} else {
			mSamsungSet.setVisibility(View.GONE);
		}

		// Without external storage the download-location row is hidden, so its toggle cannot be
		// reached.
		int downloadSetVisibility = DeviceUtil.hasExternalStorage(this) ? View.VISIBLE
				: View.GONE;
		mWpDownloadSetView.setVisibility(downloadSetVisibility);

		// Every row shares this activity as listener, and onClick tells them apart by view id.
		mBackLayout.setOnClickListener(this);
		mWpDownloadSetView.setOnClickListener(this);
		mFavourLayout.setOnClickListener(this);
		mDownloadFavourLayout.setOnClickListener(this);
		mLwSoundLayout.setOnClickListener(this);
		mLwFailureLayout.setOnClickListener(this);
        mPortraitHelpLayout.setOnClickListener(this);
		mWpModleLayout.setOnClickListener(this);
		mOneKeyWpView.setOnClickListener(this);
		mAutoWpView.setOnClickListener(this);
		mPhotoWpView.setOnClickListener(this);
	}
	
	/**
	 * android 4.4以上（含）设备，切换壁纸下载设置时，先弹出提示确认
	 * @param v
	 */
	public void wpDownloadSetDialog(final View v) {
		// Only OK calls toggleDownloadSet; Cancel just closes the dialog and leaves the stored
		// value unchanged.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				v.getContext());
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.transfer_msg_44);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						toggleDownloadSet(v);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		builder.show();
	}
	
	/**
	 * 切换 设置
	 * @param v
	 */
	private void toggleDownloadSet(View v){
		// Writes the inverse of the stored flag, then repaints all labels so the path text and
		// switch icon match the new value.
		WpPrefUtil.setDownloadToExStorage(this,
				!WpPrefUtil.isDownloadToExStorage(this));
		getSwitchState();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.wp_download_set_layout:
			// Only the off-to-on direction on KITKAT or newer goes through the confirm dialog;
			// turning it off, or any change on older versions, toggles at once.
			if(!WpPrefUtil.isDownloadToExStorage(this)){
				if(VerUtil.sdkSupport(Build.VERSION_CODES.KITKAT)){
					wpDownloadSetDialog(view);
				}else{
					toggleDownloadSet(view);
				}
			}else {
				toggleDownloadSet(view);
			}
			break;

		case R.id.favour_layout:
			// setSwitchState receives the old value and both stores its inverse and paints the new
			// state, so a stored false becomes true with the label showing open.
			boolean oldFavourDownload = PrefUtil.getBoolean(
					getApplicationContext(), "FAVOUR_DOWNLOAD", false);
			if (!oldFavourDownload) {
				AnalysisUtil.event("set_fav_down_open");
			} else {
				AnalysisUtil.event("set_fav_down_close");
			}
			setSwitchState(oldFavourDownload, mFavourDes);
			break;

		case R.id.favour_with_download_layout:
			// The per-user switch is stored with the login uid as preference key. With no uid, or
			// with the switch currently off, checkIsLogin must pass before going on; returning
			// early leaves the preference and the label untouched.
			String loginUid = UserUtil.getLoginUid(this, "");
			if (TextUtils.isEmpty(loginUid)) {
				if (!UserUtil.checkIsLogin(view.getContext(),
						R.string.use_with_login)) {
					return;
				}
			}
			boolean oldLoginCheckStatu = PrefUtil.getBoolean(this, loginUid, false);
			if (!oldLoginCheckStatu) {
				if (!UserUtil.checkIsLogin(view.getContext(),
						R.string.use_with_login)) {
					return;
				}
			}
			// The new value is saved only when a uid exists, while the label below is flipped from
			// the old value in either case.
			if (!TextUtils.isEmpty(loginUid)) {
				PrefUtil.putBoolean(this, loginUid, !oldLoginCheckStatu);
			}

			if (!oldLoginCheckStatu) {
				AnalysisUtil.event("set_down_fav_open");
			} else {
				AnalysisUtil.event("set_down_fav_close");
			}
			setSwitchState(oldLoginCheckStatu, mDownloadFavourDes);
			break;

		case R.id.wp_modle_set_layout://壁纸方向切换
			// On screens where PretendScreen is true the direction change is refused with a toast,
			// before any flag changes.
			if (WpDisplayUtil.getInstance(LocalSetActivity.this).PretendScreen(LocalSetActivity.this)) {
				ToastUtil.showToast(LocalSetActivity.this, "你的三星手机不支持滚屏壁纸");
				return;
			}
			// Nothing is saved here; onPause writes isWallpaperRoll only when isWpModleChange is
			// true. Tapping twice flips isWpModleChange back to false, so onPause writes nothing
			// and the stored choice stays as it was.
			isWpModleChange = !isWpModleChange;
			isWallpaperRoll = !isWallpaperRoll;
			setSwitchState(isWallpaperRoll, mWpModleDes);
			break;

		case R.id.lw_sound_layout:
			// The stored key means muted, the inverse of sound on: a stored true means sound is
			// off, so the tap logs the open event and setSwitchState stores false and shows open.
			boolean oldLiveWallpaperSound = PrefUtil.getBoolean(getApplicationContext(),
                    "IsMuted", false);
			if (oldLiveWallpaperSound) {
				AnalysisUtil.event("set_livewallpaper_music_open");
			}else{
				AnalysisUtil.event("set_livewallpaper_music_close");
			}
			setSwitchState(oldLiveWallpaperSound, mLwSoundDes);
			break;

		case R.id.clean_layout:
			AnalysisUtil.event("set_clear_cache");
			new ClearCacheTask(LocalSetActivity.this).execute();
			break;

		case R.id.about_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.lw_failure_layout:
			startActivity(new Intent(this, LwHelpChooseActivity.class));
			break;
		case R.id.portrait_help_layout:
			WebActivity.launch(this, UrlUtil.getPortraitHelpUrl());
			break;
			case R.id.onekey_change_ll:
				WpOnekeyChangeSetActivity.launch(this);
				break;
			case R.id.auto_change_ll:
				FunChangeActivity.launch(this);
				break;
			case R.id.photo_setwp_ll:
				openPhotosForSetWallpaper();
				break;
		}
	}
	private void openPhotosForSetWallpaper(){
		// Opens a gallery picker over external images; the chosen item comes back to
		// onActivityResult with PHOTO_PICTURE. A failure to start the picker, such as no app
		// handling the pick, is caught and shown as a toast.
		try {
			Intent wallIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(wallIntent, PHOTO_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.cannot_open_photos);
		}
	}

	/**
	 * The label view's id chooses which row is painted, so the view must be one of the four labels
	 * below; any other id does nothing. For the favour and sound rows, isOpen is the value before
	 * the tap, and the inverse is stored here.
	 */
	private void setSwitchState(boolean isOpen, View view) {
		switch (view.getId()) {
		case R.id.favour_describle:
			PrefUtil.putBoolean(getApplicationContext(),
                    "FAVOUR_DOWNLOAD", !isOpen);
			if (isOpen) {
				((TextView) view).setText(getString(R.string.close));
				mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			} else {
				((TextView) view).setText(getString(R.string.open));
				mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
			}
			break;
		case R.id.favour_statu:
			if (isOpen) {
				((TextView) view).setText(getString(R.string.close));
				mDownloadFavourSwitch
						.setImageResource(R.drawable.sm_sl_unchecked);
			} else {
				((TextView) view).setText(getString(R.string.open));
				mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
			}
			break;
		// For the wallpaper-direction row the caller passes the value after the flip, so it is
		// painted as given: true shows open and the checked icon.
		case R.id.wp_modle_set_desc_tv:
			if (isOpen) {
				((TextView) view).setText(getString(R.string.open));
				mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				((TextView) view).setText(getString(R.string.close));
				mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
			break;
		// Because the key means muted, a true value, which was muted before the tap, is stored as
		// false and painted as open.
		case R.id.lw_sound_describle:
			PrefUtil.putBoolean(getApplicationContext(),
                    "IsMuted", !isOpen);
			if (isOpen) {
				((TextView) view).setText(getString(R.string.open));
				mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				((TextView) view).setText(getString(R.string.close));
				mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
			}
			break;
		}
	}

	@SuppressWarnings("unused")
	private void checkShowQuestionnaire() {
		String umengShowStr = UmengOnlineUtil.getConfigParam(this,
				"open_sl_questionnaire");
		LogUtil.i(this, "checkShowQuestionnaire", "umengShowStr = " + umengShowStr);
		boolean umengShow = false;
		if (!TextUtils.isEmpty(umengShowStr)) {
			if (umengShowStr.equalsIgnoreCase("true")) {
				umengShow = true;
			}
		}
		LogUtil.i(this, "checkShowQuestionnaire", "umengShow = " + umengShow);
		boolean show = PrefUtil.getBoolean(this,
				"show_sl_questionnarie", true);
		if (!umengShow) {
			show = false;
		}
		LogUtil.i(this, "checkShowQuestionnaire", "show = " + show);
		String sl_questionnaire_url = UmengOnlineUtil.getConfigParam(this,
				"sl_questionnaire_url");
		if (show) {
			if (!TextUtils.isEmpty(sl_questionnaire_url)) {
				PrefUtil.putBoolean(this,
						"show_sl_questionnarie", false);
				WebActivity.launch(LocalSetActivity.this, sl_questionnaire_url);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints every time the screen comes back, so values changed while away from this screen
		// are shown.
		getSwitchState();
	}

	/**
	 * 获取开关状态
	 */
	public void getSwitchState() {
		// The path label shows the external folder only when storage exists and the preference
		// asks for it; otherwise it shows the local folder.
		if (DeviceUtil.hasExternalStorage(this)) {
			if (WpPrefUtil.isDownloadToExStorage(this)) {
				mWpDownloadPathTv.setText(Const.Dir
						.getExteranlLocalWp(this));
			} else {
				mWpDownloadPathTv.setText(Const.Dir.getLocalWp());
			}
		} else {
			mWpDownloadPathTv.setText(Const.Dir.getLocalWp());
		}

		boolean open = PrefUtil.getBoolean(getApplicationContext(),
                "FAVOUR_DOWNLOAD", false);
		if (open) {
			mFavourDes.setText(getString(R.string.open));
			mFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
		} else {
			mFavourDes.setText(getString(R.string.close));
			mFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
		// When logged out the per-user switch shows off, whatever is stored.
		if (UserUtil.isLogin()) {
			boolean isSlogin = PrefUtil.getBoolean(this,
					UserUtil.getLoginUid(this, ""), false);
			if (isSlogin) {
				mDownloadFavourDes.setText(getString(R.string.open));
				mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_checked);
			} else {
				mDownloadFavourDes.setText(getString(R.string.close));
				mDownloadFavourSwitch
						.setImageResource(R.drawable.sm_sl_unchecked);
			}
		} else {
			mDownloadFavourDes.setText(getString(R.string.close));
			mDownloadFavourSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}

		boolean isMuted = PrefUtil.getBoolean(getApplicationContext(),
                "IsMuted", false);
		if (isMuted) {
			mLwSoundDes.setText(getString(R.string.close));
			mLwSoundSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		} else {
			mLwSoundDes.setText(getString(R.string.open));
			mLwSoundSwitch.setImageResource(R.drawable.sm_sl_checked);
		}
		// A non-vertical wallpaper means scroll mode, so isWallpaperRoll is set true here to give
		// the toggle in onClick its starting value.
		boolean isVerticalWallpaper = WpDisplayUtil.getInstance(this).isVerticalWallpaper(this);
		if (isVerticalWallpaper) {
			mWpModleDes.setText(getString(R.string.close));
			mWpModleSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		} else {
			isWallpaperRoll = true;
			mWpModleDes.setText(getString(R.string.open));
			mWpModleSwitch.setImageResource(R.drawable.sm_sl_checked);
		}
		if (WpPrefUtil.isDownloadToExStorage(this)) {
			mWpDownloadDes.setText(getString(R.string.open));
			mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_checked);
		} else {
			mWpDownloadDes.setText(getString(R.string.close));
			mWpDownloadSwitch.setImageResource(R.drawable.sm_sl_unchecked);
		}
	}

	/**
	 * Pending wallpaper-direction state: isWallpaperRoll is the chosen mode, and isWpModleChange
	 * is true after an odd number of taps since the last onPause.
	 */
	private boolean isWpModleChange;
	private boolean isWallpaperRoll;

	@Override
	protected void onPause() {
		super.onPause();
		// The pending choice is written once when leaving the screen and the change flag is
		// cleared, so resuming and pausing again writes nothing new.
		if (isWpModleChange) {
			WpDisplayUtil.getInstance(this).setWallpaperRoll(this,isWallpaperRoll);
		}
		isWpModleChange = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void startPhotoZoom(Uri data){
		try {
			// Asks a crop activity to cut the picked image at the wallpaper's width-to-height
			// ratio, e.g. a 1080 by 1920 wallpaper sets aspectX 1080 and aspectY 1920. The result
			// goes to the temp file rather than coming back as bitmap data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", WpDisplayUtil.getInstance(this).getWallpaperWidth());
			intent.putExtra("aspectY", WpDisplayUtil.getInstance(this).getWallpaperHeight());
			intent.putExtra("return-data", false);
			intent.putExtra("scale", true);

			final File cropFile = FileUtil.getCropTempFile();
			if (!cropFile.getParentFile().exists()){
				cropFile.getParentFile().mkdirs();
			}
			// Any old temp file is deleted first, so the exists check in onActivityResult succeeds
			// only for output of this crop.
			if (cropFile.exists()){
				cropFile.delete();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// Android 7.0+ 需授予读取 URI 权限
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));		//把裁剪的图片存入临时文件

			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			// Any exception while building or starting the crop is caught and reported with the
			// same toast as a failed photo pick.
			startActivityForResult(intent, PHOTO_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.cannot_open_photos);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled pick or crop does nothing. A pick
		// result with no intent shows a failure toast; otherwise its uri goes into the crop step.
		if (resultCode == RESULT_OK && requestCode == PHOTO_PICTURE){
			if (data == null){
				ToastUtil.showToast(this, R.string.op_failed);
			}else{
				startPhotoZoom(data.getData());
			}
		}else if (resultCode == RESULT_OK && requestCode == PHOTO_CROP){
			// The crop result is read from the temp file, not from the intent, because return-data
			// was false. A missing file means the crop wrote nothing, and the boolean from
			// setWallpaper picks the success or failure toast.
			final File cropFile = FileUtil.getCropTempFile();
			if (cropFile.exists()){
				final boolean isSuccess = WpWallpaperUtil.setWallpaper(this, cropFile.getAbsolutePath());
				if (isSuccess){
					ToastUtil.showToast(this, R.string.set_wallpaper_success);
				}else{
					ToastUtil.showToast(this, R.string.set_wallpaper_failed);
				}
			}else{
				ToastUtil.showToast(this, R.string.image_crop_failed);
			}
		}
	}
}
