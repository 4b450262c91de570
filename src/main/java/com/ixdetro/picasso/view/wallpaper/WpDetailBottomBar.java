/*
 * A bottom action bar for one wallpaper's detail view, with four controls: share, set as
 * wallpaper, set as lock screen, and download. Each click first waits for user-protocol consent.
 * Download and set actions then look for a local copy of the image. When there is none, they offer
 * a reward video, and closing either the offer or the video starts an HTTP download through the
 * inner handler. The completed file is then passed to a wallpaper task or a preview activity.
 * setItem must run before any click, because nearly every path reads mItem. Two flags are shared
 * across these asynchronous callbacks: isDownloading blocks a second network download, and
 * isOnlyDownloadWp decides whether the "download succeeded" toast appears.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadBytesTask;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperWithBytesTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.PermissionUtils;
import com.ixdetro.picasso.util.ShowVideoAdsUtils;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * The buttons are found in onFinishInflate, so this view only works when it is inflated from a
 * layout that contains the four ids.
 */
public class WpDetailBottomBar extends LinearLayout implements View.OnClickListener {
	private static final String tag = "WpDetailBottomBar";
	/**
	 * The wallpaper being acted on. Several paths write its filePath before it is serialized into
	 * a preview intent.
	 */
	private WpBean mItem;

	private Button mSetWP;
	private Button mSetSl;
	private ImageButton mDown;
	private ImageView mShare;
	private WpLockScreenWallpaper mLockScreenWallpaper;
	/**
	 * Called from downloadSuccess without a null check, so it must be set before any non-temporary
	 * download completes.
	 */
	private DownLoadFinishListener mDownloadFinishListener;
	/**
	 * Told about download, set-wallpaper and lock-screen clicks, but only for a logged-in user
	 * whose per-uid preference is true.
	 */
	private OnDownloadClickListener mDownloadClickListener;

	/**
	 * True means a finished download shows the success toast. Set flows clear it so the download
	 * stays a silent step.
	 */
	private boolean isOnlyDownloadWp = true;
	/**
	 * Set by the handler's onStart and cleared by its onFinish or by cancel. While it is true, new
	 * network downloads are refused with a "please wait" toast.
	 */
	private boolean isDownloading = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WpDetailBottomBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WpDetailBottomBar(Context context) {
		super(context);
	}

	public WpDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setDownloadClickListener(OnDownloadClickListener listener) {
		mDownloadClickListener = listener;
	}
	
	public void setFinishListener(DownLoadFinishListener listener) {
		mDownloadFinishListener = listener;
	}

	/**
	 * The child views exist only after inflation, so listeners are wired here rather than in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void setItem(WpBean item) {
		mItem = item;
		updateData();
	}

	private void updateData() {

	}

	private void initView() {
		mShare = (ImageView)findViewById(R.id.detail_bottom_share_iv);
		mSetWP = (Button) findViewById(R.id.set_wp_btn);
		mSetSl = (Button) findViewById(R.id.set_sl_btn);
		mDown = (ImageButton) findViewById(R.id.down_btn);

		mShare.setOnClickListener(this);
		mSetWP.setOnClickListener(this);
		mSetSl.setOnClickListener(this);
		mDown.setOnClickListener(this);
		// Only setLockWallapper reads this object.
		mLockScreenWallpaper = new WpLockScreenWallpaper(getContext());
	}

	@Override
	public void onClick(final View v) {
		LogUtil.i(tag, "onClick v = "+v);
		if (v.getId() == R.id.set_wp_btn || v.getId() == R.id.down_btn
				|| v.getId() == R.id.set_sl_btn 
				|| v.getId()==R.id.detail_bottom_share_iv) {
			// All four controls are gated. After the user accepts, the same click is dispatched
			// again, so the action runs once consent exists. Rejecting drops the click.
			if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
				AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
					@Override
					public void accept() {
						LogUtil.i(tag, "accept ");
						onClick(v);
					}

					@Override
					public void reject() {
						LogUtil.i(tag,"rejected");
					}
				});
				return;
			}
		}
		// Share leaves this false, so only the three download-type actions can notify
		// mDownloadClickListener below.
		boolean isDownloadClick = false;
		switch (v.getId()) {
		case R.id.set_wp_btn:
			isDownloadClick = true;
			clickSetWallPaper(v);
			break;
		case R.id.down_btn:
			isDownloadClick = true;
			clickDownBtn(v);
			break;
		case R.id.set_sl_btn:
			isDownloadClick = true;
			clickSetSlWallPaper(v);
			break;
		case R.id.detail_bottom_share_iv:
			PageAnaUtil.handleDetail(v.getContext(),"wpdetail_share","wallpaper");
			initShareMenu();
			break;
		}
		// The preference key is the login uid. For example, uid "42" stored as true enables the
		// callback.
		if (isDownloadClick && UserUtil.isLogin()
				&& PrefUtil.getBoolean(getContext(),
				UserUtil.getLoginUid(getContext(),""),false)) {
			if (mDownloadClickListener != null) {
				mDownloadClickListener.onDownload(this);
			}
		}
	}

	/**
	 * Even when the user declines the video offer, its onClose still downloads, so the ad is never
	 * required for the download itself.
	 */
	private void clickDownBtn(View v) {
		AnalysisUtil.event("download",mItem.metaInfo().module,AnalysisKey.URL_DETAIL,mItem.id);
		PageAnaUtil.handleDetail(v.getContext(),"wpdetail_download","wallpaper");
		if (mItem.isCopyright) {
			ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
			return;
		}
		String imageFilePath = getImageFilePath();
		File file = new File(imageFilePath);
		// With the file already present, downloadImage goes on to check the album and the temp
		// file, so it may answer with an "already exists" toast.
		if (file.exists()) {
			downloadImage(null,false);
		} else {
			// Casts the context to FragmentActivity, so the bar must live in one.
			ShowVideoAdsUtils.showRewardVideo((FragmentActivity)getContext(),new ShowVideoAdsUtils.AdDialogListener() {
				@Override
				public void onShowVideo() {
					ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity)getContext(),mRewardCallback);
				}

				@Override
				public void onClose() {
					downloadImage(null,false);
				}
			});
		}
	}

	private void clickSetSlWallPaper(final View v) {
		// The lock-screen action runs only after the permission check and the follow-up request
		// callback both complete.
		PermissionUtils.hasAllPermissions(v.getContext(), new PermissionUtils.PermissionCallback(){

			@Override
			public void hasPermission() {
				PermissionUtils.checkAllPermissions(v.getContext(), new PermissionUtils.CallBack(){

					@Override
					public void afterRequest() {
						PageAnaUtil.handleDetail(v.getContext(),"wpdetail_setlockwp","wallpaper");
						setLockWallpaper();
					}
				});
			}
		});
	}

	private void clickSetWallPaper(View v) {
		AnalysisUtil.event("set_wallpaper_online",mItem.metaInfo().module,AnalysisKey.URL_DETAIL,mItem.id);
		PageAnaUtil.handleDetail(v.getContext(),"wpdetail_setwp","wallpaper");
		setWallpaper();
	}

	private void initShareMenu() {

		String title = "示例应用";
		String desc = "我在@示例应用 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！";

		// Shares the item's image URL with the fixed title and description above.
		ShareUtil.initShareWeb(getContext(),mItem.metaInfo(), mItem,mItem.getImageURL(), title, desc);

	}

	/**
	 * Returns a file path through the listener, or shows a toast. The search order is: saved album
	 * entry, then the temp preview file, then a network download into the temp path (isTemp) or
	 * the permanent path. Example: isTemp=false with only the temp file present renames it to the
	 * permanent path, records it in the album, and gives the listener the permanent path, with no
	 * network use.
	 */
	public void downloadImage(WpDownloadFileTask.DownloadListener listener,boolean isTemp) {
		String id = mItem.id;
		// A plain download (no listener) shows its success toast, also after a lock-screen set.
		if (listener == null) {
			isOnlyDownloadWp = true;
		}
		File file = new File(getImageFilePath());
		File temFile = new File(getTempImageFilePath());
		// When the album already has this id, the listener is not called, so flows waiting on it
		// (set, preview) stop at the toast.
		if (WpWallpaperUtil.wpExists(getContext(), id)) {
			ToastUtil.showToast(getContext(), R.string.file_exist);
		} else if (temFile.exists()) {
			// The temp copy is handed over as is. When listener is null, this branch does nothing.
			if (isTemp) {
				if (listener != null) {
					listener.downloadFinish(getTempImageFilePath());
				}
			} else {
				// The rename is skipped if the target is unavailable. On failure nothing is
				// recorded and the listener is not called.
				if (!temFile.renameTo(file)) {
					ToastUtil.showToast(getContext(), R.string.wp_down_failed);
					return;
				}
				downloadSuccess(id);
				mItem.filePath = getImageFilePath();
				if (listener != null) {
					listener.downloadFinish(getImageFilePath());
				}
			}
		} else {
			LogUtil.i(this, "wallpaper url = " + getWallpaperURL());
			// Only one network download at a time. A second request gets a toast and its listener
			// is never called.
			if (isDownloading) {
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
			} else {
				// The handler receives the same listener and isTemp flag, so onSuccess can decide
				// whether to record the file in the album.
				File imageFile = new File(isTemp?getTempImageFilePath():getImageFilePath());
				HttpClientSingleton.getInstance().get(getContext(),
						getWallpaperURL(),new FileAsyncHttpResponseHandler(this.getContext(),
						imageFile,listener,isTemp,getWallpaperURL()));
			}
		}
	}

	/**
	 * Runs for permanent files only: it records the file, fires the finish listener, then shows
	 * the toast if this was a plain download. An album insert failure shows an error toast but
	 * still counts as finished.
	 */
	private void downloadSuccess(String id) {
		try {
			SystemAlbumDb.insertAlbumDb(getContext(), id, getImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(),
					R.string.error_unknow_please_tryagain);
		}
		mDownloadFinishListener.onFinish();
		if (isOnlyDownloadWp) {
			ToastUtil.showToast(getContext(), R.string.wp_down_succ);
		}
	}

	private String getWallpaperURL() {
		return mItem.imageURL;
	}

	/**
	 * Takes the async HTTP client's callbacks for one download into a fixed file. It drives
	 * isDownloading and the progress dialog, and passes the result to the listener and to
	 * downloadSuccess.
	 */
	private class FileAsyncHttpResponseHandler extends
			WpAsyncFileDownloadHandler {
		protected WpDownloadFileTask.DownloadListener listener;
		private boolean isTemp = false;
		private String downloadUrl;
		public FileAsyncHttpResponseHandler(Context context, File file) {
			super(context, file);
		}

		public FileAsyncHttpResponseHandler(Context context, String path) {
			super(context, path);
		}
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener,boolean isTemp){
			super(context,file);
			this.listener = listener;
			this.isTemp = isTemp;
		}
		/**
		 * The URL is kept only for analytics in onFailure and analyDownloadFail.
		 */
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener,boolean isTemp,String downloadUrl){
			super(context,file);
			this.listener = listener;
			this.isTemp = isTemp;
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void onStart() {
			super.onStart();

			// Set before any UI is shown, so a click during startup is already refused by
			// downloadImage.
			isDownloading = true;
			// Downloads that feed another action show a blocking progress dialog with a cancel
			// button. Plain downloads show only a toast.
			if (listener != null) {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
				builder.setProgress(getContext().getResources().getString(
						R.string.image_loading), 0);
				builder.setIsProgressDialog(true);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The request is interrupted and the flag is cleared right away,
								// so a new download can start without waiting for onFinish.
								sendInterruptMessage();
								ToastUtil.showToast(getContext(), R.string.download_cancel);
								isDownloading = false;
							}
						});
				checkoutDialogException(builder);
			} else {
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
			}
		}

		/**
		 * Showing the dialog is retried once after an OutOfMemoryError (after asking for garbage
		 * collection) or an InflateException. Other failures propagate.
		 */
		private void checkoutDialogException(CustomAlertDialog.Builder builder) {
			try {
				wpDownloadingDialog = builder.show();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				LogUtil.i(this, "start gc");
				System.gc();
				LogUtil.i(this,"start gc end");
				checkDialogShow(builder);
			} catch (InflateException e) {
				e.printStackTrace();
				checkDialogShow(builder);
			}
		}
		/**
		 * Shows the dialog only if it is not already showing. If this retry fails too, the user
		 * gets a toast and the error is logged instead of crashing.
		 */
		private void checkDialogShow(CustomAlertDialog.Builder builder) {
			try {
				if(wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()){
					wpDownloadingDialog = builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			} catch (Error e){
				e.printStackTrace();
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			}
		}

		/**
		 * Calling e.getClass() on a null throwable throws NullPointerException. The catch below
		 * swallows it along with any other reporting error.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e,
				File file) {
			super.onFailure(statusCode, headers, e, file);

			try {
				AnalysisUtil.AnalysisHttpException(mContext,
						"pre_image_timeout", downloadUrl,
						statusCode, e.getClass().getName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Nothing is handed on after a cancel, even if the file arrived.
			if (!cancelDownload) {
				final String filePath = file.getAbsolutePath();
				// A success status with no file on disk is treated as a failure. The headers are
				// examined to report an empty body.
				if (!FileUtil.isFileExists(filePath)) {
					ToastUtil.showToast(getContext(),
							R.string.wp_down_failed);
					analyDownloadFail(statusCode,headers);
					CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
					return;
				}
				// The listener is called before the album insert. The temp-file branch of
				// downloadImage does it in the reverse order.
				if (listener != null) {
					listener.downloadFinish(filePath);
				}
				// Temporary preview downloads are never added to the album and never show the
				// success toast.
				if (!isTemp) {
					downloadSuccess(mItem.id);
				}
			}
		}

		/**
		 * Only the first Content-Length header is examined, and the loop stops there. Example: a
		 * value of "0" is reported, while "2048" is not. A value that is not a number throws, and
		 * the catch below swallows it.
		 */
		private void analyDownloadFail(int statusCode, Header[] headers){
			if (headers == null) return;

			try {
				for (Header header : headers) {

					if (header.getName().equalsIgnoreCase("Content-Length")){
						if (Integer.parseInt(header.getValue()) <= 0){
							LogUtil.i("WpDetailBottomBar", "content-length = "+header.getValue());
							AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "",
									downloadUrl);
							AnalysisUtil.AnalysisHttpException(mContext,
									"wp_download_contentlength_error", downloadUrl,
									statusCode, null);
						}
						break;
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}

		/**
		 * Runs after success or failure. It closes the progress dialog and releases the
		 * single-download guard.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
				wpDownloadingDialog.dismiss();
			}
			isDownloading = false;
		}

	}

	public String getImageFilePath() {
		return WpWallpaperUtil.getWpPath(getContext(), mItem.id);
	}

	public String getTempImageFilePath() {
		return WpWallpaperUtil.getTempWpPreviewPath(getContext(), mItem.id);
	}

	private void setLockWallpaper() {
		String filePath;
		if (mItem.isCopyright) {
			filePath = getTempImageFilePath();
		} else {
			filePath = getImageFilePath();
		}
		File file = new File(filePath);

		if (file.exists()) {
			setLockWallpaperForCustom(filePath);
		} else {
			ShowVideoAdsUtils.showRewardVideo((FragmentActivity)getContext(),new ShowVideoAdsUtils.AdDialogListener() {
				@Override
				public void onShowVideo() {
					ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity)getContext(),mOnlyDownLoadRewardCallback);
				}

				@Override
				public void onClose() {
					// This download is one step of setting a wallpaper, so the "download
					// succeeded" toasts are suppressed. The flag goes back to true when a
					// wallpaper task posts its result or a plain download starts.
					isOnlyDownloadWp = false;
					downloadImage(new WpDownloadFileTask.DownloadListener() {
						@Override
						public void downloadFinish(String picPath) {
							setLockWallpaperForCustom(picPath);
						}
					},mItem.isCopyright);
				}
			});
		}
	}

	/**
	 * The path travels inside the serialized item under "key", not as a separate extra.
	 */
	private void setLockWallpaperForCustom(String imgPath) {
		AnalysisUtil.event("sl_set_custom_click", WpBean.getMetaInfo().module,AnalysisKey.URL_DETAIL,mItem.id);
		Intent intent = new Intent(getContext(), WpCustomLockPreviewActivity.class);
		Bundle bundle = new Bundle();
		mItem.filePath = imgPath;
		bundle.putSerializable("key", mItem);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	/**
	 * A device whose brand matches the checked name gets the lock screen set directly from
	 * imgPath. Any other device opens the lock preview activity.
	 */
	private void setLockWallapper(String imgPath) {
		AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module,AnalysisKey.URL_DETAIL,mItem.id);
		if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
			mLockScreenWallpaper.setLockWallaper(imgPath);
		} else {
			Intent intent = new Intent(getContext(),
					WpLockPreviewActivity.class);
			Bundle bundle = new Bundle();
			mItem.filePath = getImageFilePath();
			bundle.putSerializable("key", mItem);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}

	}

	/**
	 * Same file choice as setLockWallpaper. Once a file exists, setWallpaperWithFileExists applies
	 * it, or sends the user to crop it in vertical mode.
	 */
	private void setWallpaper() {
		String filePath;
		if (mItem.isCopyright) {
			filePath = getTempImageFilePath();
		} else {
			filePath = getImageFilePath();
		}
		File file = new File(filePath);
		if (file.exists()) {
			setWallpaperWithFileExists(filePath);
		} else {
			ShowVideoAdsUtils.showRewardVideo((FragmentActivity)getContext(),new ShowVideoAdsUtils.AdDialogListener() {
				@Override
				public void onShowVideo() {
					// After the video the wallpaper is set as when the offer is closed.
					ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity)getContext(),new ArkVideoCallbacks() {
						@Override
						public void onLoadAdsError(String msg) {

						}

						@Override
						public void onVideoComplete() {

						}

						@Override
						public void onSkippedVideo() {

						}

						// Closing the ad calls the offer's onClose below, which starts the same
						// silent download.
						@Override
						public void onAdClose() {
							onClose();
						}

						@Override
						public void onAdShow() {

						}

						@Override
						public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

						}
					});
				}

				@Override
				public void onClose() {
					isOnlyDownloadWp = false;
					downloadImage(new WpDownloadFileTask.DownloadListener() {
						@Override
						public void downloadFinish(String picPath) {
							// The null check guards the wallpaper task against a listener that
							// receives no path.
							if (picPath != null) {
								setWallpaperWithFileExists(picPath);
							}
						}
					},mItem.isCopyright);
				}
			});
		}
	}

	/**
	 * Uses only the permanent path, downloading it non-temporarily when it is missing.
	 */
	private void setGeneralWallpaper() {
		String filePath = getImageFilePath();
		File file = new File(filePath);
		if (file.exists()) {
			setWallpaperWithFileExists(filePath);
		} else {
			isOnlyDownloadWp = false;
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				@Override
				public void downloadFinish(String filePath) {
					if (filePath != null) {
						setWallpaperWithFileExists(filePath);
					}
				}
			},false);
		}
	}

	/**
	 * Vertical mode is checked first. Otherwise the image is fetched as bytes sized for the screen
	 * and set from memory, with no file written here.
	 */
	private void setCopyrightWallpaper(String imageFilePath) {
		if (setVerticalWallpaper(imageFilePath)) {
			return;
		}
		isOnlyDownloadWp = false;
		// Requested width is twice the display width. For example, a 1080x1920 display asks for
		// 2160x1920.
		WpDownloadBytesTask downloadBytesTask = new WpDownloadBytesTask(
				getContext(), mItem.getWpUrl(getContext(),
				DeviceUtil.getDisplayW(getContext()) * 2,
				DeviceUtil.getDisplayH(getContext()))) {
			// Held so that finish can close it. It is nulled after dismissal.
			private CustomAlertDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
						mContext);
				builder.setIsLoadingDialog(true);
				builder.setMessage(R.string.image_loading);
				builder.setCancelable(true);
				builder.setCancelWithTouchOutside(false);

				WpDownloadBytesTask thisTask = this;
				builder.setPositiveButton(mContext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								thisTask.cancel(true);
								dialogInterface.dismiss();
							}
						});
				dialog = builder.show();
			}

			// If the dialog was still showing, it is closed. Otherwise the network and storage
			// state are checked, and a toast is shown for each problem found.
			@Override
			protected void finish(byte[] datas) {
				super.finish(datas);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				} else {
					if (!NetUtil.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, R.string.down_fail,
								Toast.LENGTH_SHORT).show();
					}
					if (!DeviceUtil.isSDCardMounted()) {
						Toast.makeText(mContext, R.string.sdcard_no_mount,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		};
		downloadBytesTask
				.setDownloadListener(new WpDownloadBytesTask.DownloadListener() {
					@Override
					public void downloadFinish(byte[] downloadBytes) {
						// An empty or null result sets nothing and gives the user no message.
						if (downloadBytes != null && downloadBytes.length > 0) {
							new WpSetWallpaperWithBytesTask(getContext(),
									downloadBytes).execute();
						}
					}
				});
		downloadBytesTask.execute();
	}

	/**
	 * With vertical mode on, the crop preview opens instead and no task runs, so isOnlyDownloadWp
	 * keeps its current value.
	 */
	private void setWallpaperWithFileExists(String imageFilePath) {
		if(setVerticalWallpaper(imageFilePath)){
			return;
		}
		WpSetWallpaperTask wallpaperTask = new WpSetWallpaperTask(getContext(),
				imageFilePath) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
			};

			@Override
			protected void onPostExecute(Boolean result) {
				// Restores plain-download toasts once the set finishes, before the base class
				// handles the result.
				isOnlyDownloadWp = true;
				super.onPostExecute(result);
			}
		};
		// Runs on the thread-pool executor, so it does not queue behind other tasks on the serial
		// executor.
		wallpaperTask.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns true when vertical wallpaper mode is on, after showing a crop hint and opening the
	 * preview with this path. The caller must then stop its own set flow.
	 */
	private boolean setVerticalWallpaper(String imageFilePath){
		boolean res = false;
		if(WpDisplayUtil.getInstance(getContext()).isVerticalWallpaper(getContext())){
			LogUtil.i(this,"mActivity = "+getContext());
			ToastUtil.showToast(getContext(), "当前为竖屏壁纸模式，请剪裁图片然后设置");
			Intent intent = new Intent(getContext(),
					WpPreviewImgActivity.class);
			Bundle bundle = new Bundle();
			mItem.filePath = imageFilePath;
			bundle.putSerializable("key", mItem);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
			res = true;
		}

		return res;

	}

	/**
	 * Opens the preview when the file exists. Otherwise it downloads into the temp path and calls
	 * itself again with the result, which then takes the existing-file branch.
	 */
	public void previewWallpaper(final String filePath){
		if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				@Override
				public void accept() {
					LogUtil.i(tag, "accept ");
					previewWallpaper(filePath);
				}

				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
			});
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			mItem.filePath = filePath;
			Intent intent = new Intent(getContext(),
					WpPreviewImgActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("key", mItem);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		} else {
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				@Override
				public void downloadFinish(String path) {
					// The existence check prevents a loop: a missing file would otherwise start
					// another download.
					if (new File(path).exists()) {
						previewWallpaper(path);
					}
				}
			},true);
		}
	}

	/**
	 * Used by the lock-screen flow. Closing the ad performs the same silent download followed by
	 * the custom lock preview as closing the offer does. Every other ad event is ignored.
	 */
	private ArkVideoCallbacks mOnlyDownLoadRewardCallback = new ArkVideoCallbacks() {
		@Override
		public void onLoadAdsError(String msg) {

		}

		@Override
		public void onVideoComplete() {

		}

		@Override
		public void onSkippedVideo() {

		}

		@Override
		public void onAdClose() {
			isOnlyDownloadWp = false;
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				@Override
				public void downloadFinish(String picPath) {
					setLockWallpaperForCustom(picPath);
				}
			},mItem.isCopyright);
		}

		@Override
		public void onAdShow() {

		}

		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

		}
	};

	/**
	 * Used by the download button. Closing the ad starts a plain download with toasts, and every
	 * other ad event is ignored.
	 */
	private ArkVideoCallbacks mRewardCallback = new ArkVideoCallbacks() {
		@Override
		public void onLoadAdsError(String msg) {

		}

		@Override
		public void onVideoComplete() {

		}

		@Override
		public void onSkippedVideo() {

		}

		@Override
		public void onAdClose() {
			downloadImage(null,false);
		}

		@Override
		public void onAdShow() {

		}

		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

		}
	};

	/**
	 * Receives the bar itself as the view.
	 */
	public interface OnDownloadClickListener{
		void onDownload(View v);
	}
}
