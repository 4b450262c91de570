/*
 * Bottom bar of the portrait wallpaper detail screen that connects the share, download,
 * set-wallpaper and set-lock-screen buttons to one shared PortraitWpBean. Every click first passes
 * a user-protocol gate in onClick. Each action then looks for a local copy of the image, offers a
 * reward video when there is none, and ends in downloadImage. downloadImage reuses a temp file,
 * renames it, or starts an HTTP download through the inner FileAsyncHttpResponseHandler. That
 * handler toggles the shared isDownloading flag and hands the saved path to a follow-up listener,
 * while isOnlyDownloadWp decides whether the plain download success toast is shown.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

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

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.PermissionUtils;
import com.ixdetro.picasso.util.ShowVideoAdsUtils;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAsyncFileDownloadHandler;
import com.ixdetro.picasso.view.wallpaper.WpLockPreviewActivity;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.quarivik.adkit.polymers.polymer.utils.ArkVideoCallbacks;
import com.orhanobut.dialogplus.DialogPlus;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * 竖屏壁纸详情页底部按钮 下载，分享
 *
 */
public class PortraitWpDetailBottomBar extends LinearLayout implements View.OnClickListener {

    private static final String tag = "PortraitWpDetailBottomBar";
	/**
	 * View fields are looked up in initView, so they stay null unless the bar is inflated from
	 * XML; only inflation triggers onFinishInflate.
	 */
	private ImageView mShare;
	private Button mSetWP;
	private Button mSetSl;
	private ImageButton mDown;
	/**
	 * Wallpaper every action works on; setItem must run before any button is used, because each
	 * handler dereferences it.
	 */
	private PortraitWpBean mItem;
	
	//是不是仅仅只是下载壁纸，默认true
	private boolean isOnlyDownloadWp = true;

	//正在下载中
	private boolean isDownloading = false;

	/**
	 * Optional; notified after a download-type click only when the user is logged in and the
	 * per-uid preference flag is true.
	 */
	private OnDownloadClickListener mDownloadClickListener;
	/**
	 * Called from downloadSuccess without a null check, so setFinishListener has to be called
	 * before any download can complete.
	 */
	private DownLoadFinishListener mDownloadFinishListener;

	/**
	 * Created in initView and used only by setLockWallapper to read the device brand and set the
	 * lock screen directly.
	 */
	private WpLockScreenWallpaper mLockScreenWallpaper;

    private DialogPlus requestPermissionDialog;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PortraitWpDetailBottomBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PortraitWpDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PortraitWpDetailBottomBar(Context context) {
		super(context);
	}
	
	/**
	 * The listener is only invoked from onClick, after the click's own action has started, so it
	 * cannot stop that action.
	 */
	public void setDownloadClickListener(OnDownloadClickListener listener) {
		this.mDownloadClickListener = listener;
	}
	
	public void setFinishListener(DownLoadFinishListener listener){
	    this.mDownloadFinishListener = listener;
	}
	
	/**
	 * findViewById works here because the children exist once inflation finishes; running initView
	 * from a constructor would find nothing.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * updateData has an empty body, so setting the item changes no view; it only replaces the bean
	 * the click handlers read.
	 */
	public void setItem(PortraitWpBean item) {
		this.mItem = item;
		updateData();
	}

	private void updateData() {
	}

	private void initView() {
		mShare = (ImageView) findViewById(R.id.detail_bottom_share_iv);
		mSetWP = (Button) findViewById(R.id.set_wp_btn);
		mSetSl = (Button) findViewById(R.id.set_sl_btn);
		mDown = (ImageButton) findViewById(R.id.down_btn);
		mShare.setOnClickListener(this);
		mSetWP.setOnClickListener(this);
		mSetSl.setOnClickListener(this);
		mDown.setOnClickListener(this);

		mLockScreenWallpaper = new WpLockScreenWallpaper(getContext());
	}

	@Override
	public void onClick(View v) {
        // The four bar buttons are all gated on the user protocol; accepting replays the same
        // click through onClick(v), and rejecting drops the click.
        if ((v.getId() == R.id.set_wp_btn
                || v.getId() == R.id.down_btn
                || v.getId() == R.id.set_sl_btn
                || v.getId() == R.id.detail_bottom_share_iv)
                && AcceptUserProtocol.needShowUserProtocol(getContext())) {
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accepted");
                    onClick(v);
                }

                @Override
                public void reject() {
                    LogUtil.i(tag, "rejected");
                }
            });
            return;
        }

        // Set only for the three download-type buttons, so sharing never notifies
        // mDownloadClickListener.
        boolean isDownloadClick = false;
		switch (v.getId()) {
		case R.id.detail_bottom_share_iv:
			PageAnaUtil.handleDetail(v.getContext(), "wpdetail_share",
                    "portraitwp");
			initShareMenu();
			break;
		case R.id.set_wp_btn:
			isDownloadClick = true;
			clickSetWallPaper(v);
			break;
		case R.id.set_sl_btn:
			isDownloadClick = true;
			clickSetSlWallPaper(v);
			break;
		case R.id.down_btn:
			isDownloadClick = true;
			clickDownBtn(v);
			break;
		}

		// The preference key is the login uid, read with "" as default, and a missing value counts
		// as false; the listener fires after the action has already been dispatched.
		if (isDownloadClick && UserUtil.isLogin()
				&& PrefUtil.getBoolean(getContext(), UserUtil.getLoginUid(getContext(), ""), false)) {
            if (mDownloadClickListener != null) {
                mDownloadClickListener.onDownload(this);
            }
		}
	}

	private void clickDownBtn(View v) {
        PageAnaUtil.handleDetail(v.getContext(), "wpdetail_download",
                "portraitwp");
        AnalysisUtil.event ( "download", mItem.metaInfo ().module, AnalysisKey.URL_DETAIL, mItem.id );
        if(mItem.isCopyright){
            ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
            return;
        }
        String filePath = getImageFilePath ();
        File file = new File(filePath);
        // An existing final file goes straight to downloadImage, which reports "file exists" or
        // reuses files without showing an ad.
        if (file.exists()) {
            downloadImage(null, false);
        } else {
            //下载壁纸不需要回调
            ShowVideoAdsUtils.showRewardVideo((FragmentActivity) getContext(), new ShowVideoAdsUtils.AdDialogListener() {
                @Override
                public void onShowVideo() {
                    ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity) getContext(), mRewardCallback);
                }

                @Override
                public void onClose() {
                    downloadImage(null, false);
                }
            });
        }
	}

	/**
	 * 设置锁屏壁纸
	 * @param v
	 */
	private void clickSetSlWallPaper(final View v) {

        // The analytics event and setLockWallpaper only run inside afterRequest, after both
        // permission checks have passed.
        PermissionUtils.hasAllPermissions(v.getContext(), new PermissionUtils.PermissionCallback() {
            @Override
            public void hasPermission() {
                PermissionUtils
                        .checkAllPermissions(getContext(), new PermissionUtils.CallBack() {
                            @Override
                            public void afterRequest() {
                                PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setlockwp",
                                        "portraitwp");
                                setLockWallpaper();
                            }
                        });

            }
        });
	}

	/**
	 * 设为壁纸
	 * @param v
	 */
	private void clickSetWallPaper(View v) {
        PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setwp",
                "portraitwp");
        AnalysisUtil.event ( "set_wallpaper_online", mItem.metaInfo ().module, AnalysisKey.URL_DETAIL, mItem.id );
        setWallpaper();
	}

	/**
	 * 初始化分享菜单
	 */
	private void initShareMenu() {
		// Shares a web link built from the bean's image URL, with a fixed title and message text.
		ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.getImageURL(), "安卓壁纸",
				"我在@安卓壁纸 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！");
	}
	
	/**
	 * Implemented by the host to react after a download, set-wallpaper or set-lock-screen click;
	 * it receives this bar as the view.
	 */
	public interface OnDownloadClickListener {
		void onDownload(View v);
	}

    /**
     * 是否仅仅加载壁纸的回调
     */
	private ArkVideoCallbacks mOnlyDownLoadRewardCallback = new ArkVideoCallbacks() {
        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdClose() {
            // Clearing the flag suppresses the plain download toast, because this download
            // continues into the lock-screen preview.
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    setLockWallpaperForCustom(filePath);
                }
            }, mItem.isCopyright);

        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onLoadAdsError(String message) {

        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardValue, String rewardName) {

        }
    };

    /**
     * 回调监听
     */
    private ArkVideoCallbacks mRewardCallback = new ArkVideoCallbacks() {
        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdClose() {
            downloadImage(null, false);
        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onLoadAdsError(String message) {

        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardValue, String rewardName) {

        }
    };

	/**
	 * 下载图片
	 * @param listener 下载完成的回调，可为null
	 * @param isTemp 是否下载到临时文件
     */
    public void downloadImage(WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
        // Resolution order: a saved wallpaper stops with a toast, an existing temp file is reused
        // or renamed, otherwise a network download starts unless one is already running.
        String id = mItem.id;
        // A plain download (no listener) shows its success toast, also after a lock-screen set.
        if (listener == null) {
            // Only the null-listener case sets the flag; callers that pass a listener clear it
            // themselves before calling.
            isOnlyDownloadWp = true;
        }
        boolean isFileExists = PortraitWpWallpaperUtil
				.portraitWpExists(getContext(), id);
		File finalDestFile = new File(getImageFilePath());
		File tempFinalDestFile = new File(getTempImageFilePath());

        // The check uses PortraitWpWallpaperUtil rather than finalDestFile, and in that case no
        // listener is called.
        if (isFileExists) {
            ToastUtil.showToast(getContext(), R.string.file_exist);
            return;
        } else if (tempFinalDestFile.exists()) {
            // Temp requests are satisfied by the cached temp file directly, with no rename and no
            // album entry.
            if (isTemp) {
                if (listener != null) {
                    listener.downloadFinish(getTempImageFilePath());
                }
                return;
            }

            // Promoting a cached temp file to the final path avoids a second download; if the
            // rename fails, nothing is recorded and the listener is not called.
            if (!tempFinalDestFile.renameTo(finalDestFile)) {
                ToastUtil.showToast(getContext(), R.string.wp_down_failed);
                return;
            }

            downloadSuccess(id);
            mItem.filePath = getImageFilePath();

            if (listener != null) {
                listener.downloadFinish(getImageFilePath());
            }
            return;
        }

		LogUtil.i(this, "wallpaper url = " + getWallpaperURL());
		// isDownloading is set in the handler's onStart and cleared in onFinish or on cancel, so a
		// second tap during a transfer only shows a wait toast.
		if (isDownloading) {
			ToastUtil.showToast(getContext(), R.string.downloading_wait);
		} else {
            File destFile;
            //默认isTemp为false
            if (isTemp) {
                destFile = new File(getTempImageFilePath());
            } else {
                destFile = new File(getImageFilePath());
            }
			// The destination file matches isTemp, so the handler later knows whether to record an
			// album entry.
			FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(getContext(), destFile, listener, isTemp, getWallpaperURL());
			HttpClientSingleton.getInstance().get(getContext(), getWallpaperURL(), responseHandler);
		}
	}

	/**
	 * Album insertion errors are caught and shown as a toast, but the finish listener still runs
	 * afterwards.
	 */
	private void downloadSuccess(String id) {
		try {
			SystemAlbumDb.insertAlbumDb(getContext(), id, getImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
		}
        mDownloadFinishListener.onFinish ();
		// For example, the download button leaves the flag true and shows "download succeeded",
		// while setWallpaper clears it before downloading so only the set-wallpaper toasts appear.
		if (isOnlyDownloadWp)
			ToastUtil.showToast(getContext(), R.string.wp_down_succ);
	}

	private String getWallpaperURL() {
		// The URL is requested for the current display width and height, so the downloaded size
		// follows the device screen.
		return mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext()),
                DeviceUtil.getDisplayH(getContext()));
	}

	/**
	 * 下载图片的地址
	 * 
	 * @return
	 */
	public String getImageFilePath() {
		return PortraitWpWallpaperUtil.getPortraitWpPath(getContext(),
				mItem.id);
	}
	
	public String getTempImageFilePath() {
		return WpWallpaperUtil.getTempWpPreviewPath(getContext(), mItem.id);
	}

	/**
	 * Download handler bound to one destination file; it reads and writes the outer isDownloading
	 * flag and calls back into the bar when it finishes.
	 */
	private class FileAsyncHttpResponseHandler extends WpAsyncFileDownloadHandler {

		protected WpDownloadFileTask.DownloadListener listener;
		/**
		 * When true, a successful download is passed to the listener only and is not recorded
		 * through downloadSuccess.
		 */
		private boolean isTemp = false;
        /**
         * Set only by the five-argument constructor, which is the one downloadImage uses; it feeds
         * the failure analytics.
         */
        private String downloadUrl;

		public FileAsyncHttpResponseHandler(Context context, String filePath) {
			super(context, filePath);
		}

		public FileAsyncHttpResponseHandler(Context context, File file) {
			super(context, file);
		}

		public FileAsyncHttpResponseHandler(Context context, File file,
				WpDownloadFileTask.DownloadListener downloadListener, boolean isTemp) {
			super(context, file);
			this.listener = downloadListener;
			this.isTemp = isTemp;
		}

        public FileAsyncHttpResponseHandler(Context context, File file,
                                            WpDownloadFileTask.DownloadListener downloadListener, boolean isTemp, String downloadUrl) {
            super(context, file);
            this.listener = downloadListener;
            this.isTemp = isTemp;
            this.downloadUrl = downloadUrl;
        }

		@Override
		public void onStart() {
			super.onStart();
			isDownloading = true;
			
			// A waiting listener means a follow-up step depends on this download, so a blocking
			// progress dialog with a cancel button is shown instead of a toast.
			if (listener != null) {
				// 显示进度条
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(PortraitWpDetailBottomBar.this.getContext());
				builder.setProgress(PortraitWpDetailBottomBar.this.getContext().getResources().getString(R.string.image_loading), 0);
				builder.setIsProgressDialog(true);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling interrupts the transfer and clears isDownloading at once, so
						// a new download can start before onFinish arrives.
						sendInterruptMessage();
						ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.download_cancel);
						isDownloading = false;
					}
				});

				checkoutDialogException(builder);
			} else {
				ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
			}
		}

		/**
		 * Showing the dialog can fail from low memory or inflation; each case is logged and
		 * retried once through checkDialogShow, with a garbage collection before the low-memory
		 * retry.
		 */
		private void checkoutDialogException(CustomAlertDialog.Builder builder) {
			try {
				wpDownloadingDialog = builder.show();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				LogUtil.i(this, "start gc");
				System.gc();
				LogUtil.i(this, "start gc end");
				checkDialogShow(builder);
			} catch (InflateException e) {
				e.printStackTrace();
				checkDialogShow(builder);
			}
		}

		/**
		 * 再次尝试显示下载进度框，失败时提示并记录异常
		 * @param builder
         */
		private void checkDialogShow(CustomAlertDialog.Builder builder) {
			try {
				// Retries only when no dialog is visible yet; any second failure is reduced to a
				// wait toast and a Crashlytics report, and the download goes on without a dialog.
				if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
					wpDownloadingDialog = builder.show();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			} catch (final Error e) {
				e.printStackTrace();
				ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			}
		}

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
            super.onFailure(statusCode, headers, e, file);
            // The report is wrapped because any exception while building it is swallowed,
            // including a null throwable, which would throw on getClass.
            try {
                AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, statusCode, e.getClass().getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// A download cancelled from the dialog may still complete; its result is dropped and
			// the listener is not called.
			if (cancelDownload) {
				return;
			}

			final String absolutePath = file.getAbsolutePath();
			// A missing file after a reported success is treated as a failure, and the response
			// headers are checked for a bad Content-Length.
			if (!FileUtil.isFileExists(absolutePath)) {
				ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.wp_down_failed);
                analyDownloadFail(statusCode, headers);
                CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
				return;
			}

			// 通知监听函数
			if (listener != null) {
				listener.downloadFinish(absolutePath);
			}

            // 非临时文件才写入相册并通知下载完成
            if (!isTemp) {
                downloadSuccess(mItem.id);
            }
		}

        /**
         * Only the first Content-Length header, matched case-insensitively, is checked; for
         * example "0" is reported while "1024" is ignored, and a value that is not a number is
         * caught and ignored.
         */
        private void analyDownloadFail(int statusCode, Header[] headers) {
            if (headers == null) {
                return;
            }
            try {
                for (Header header : headers) {
                    if (header.getName().equalsIgnoreCase("Content-Length")) {
                        if (Integer.parseInt(header.getValue()) <= 0) {
                            LogUtil.i("WpDetailBottomBar", "content-length = " + header.getValue());
                            AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "", downloadUrl);
                            AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error", downloadUrl, statusCode, null);

                        }
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		@Override
		public void onFinish() {
			super.onFinish();
			// Dismissing here covers both success and failure; isDownloading is cleared last so
			// the next tap can start a new download.
			if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
				wpDownloadingDialog.dismiss();
			}
			
			isDownloading = false;
		}
		
	}

	/**
	 * 设置详情页壁纸的监听，如果已经下载则拿原图，如果没下载，则先下载在设置
	 */
	private void setLockWallpaper() {

        String imagePath;
        //如果是版权图片，则使用临时图作为锁屏
        if(mItem.isCopyright) {
            imagePath = getTempImageFilePath();
        } else {
            imagePath = getImageFilePath();
        }
        File lockDestFile = new File(imagePath);
		if(lockDestFile.exists()){
			setLockWallpaperForCustom(imagePath);
		}else{
            //下载成功后，需要调用锁屏设置自定义壁纸的页面
            ShowVideoAdsUtils.showRewardVideo((FragmentActivity) getContext(), new ShowVideoAdsUtils.AdDialogListener() {
                @Override
                public void onShowVideo() {
                    ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity) getContext(), mOnlyDownLoadRewardCallback);
                }

                @Override
                public void onClose() {
                    isOnlyDownloadWp = false;
                    downloadImage(new WpDownloadFileTask.DownloadListener() {
                        @Override
                        public void downloadFinish(String filePath) {
                            setLockWallpaperForCustom(filePath);
                        }
                    }, mItem.isCopyright);
                }
            });

        }
	}

	/**
	 * 锁屏自定义壁纸(跳转到预览设置页面)
	 * @param filePath 自定义图片的路径
	 */
	private void setLockWallpaperForCustom(String filePath){
		// Reads the module from PortraitWpBean's static getMetaInfo, not from mItem's own metaInfo
		// as the other events do.
		AnalysisUtil.event("sl_set_custom_click", PortraitWpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
        Intent intent = new Intent(getContext(), PortraitWpLockPreviewActivity.class);
		Bundle bundle = new Bundle();

		// The path is written into the bean before it is serialized, so the preview activity
		// receives it as part of the "key" extra.
		mItem.filePath = filePath;
		bundle.putSerializable("key", mItem); //把图片地址传下去
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	private void setLockWallapper(final String filePath) {
        AnalysisUtil.event("sl_set_click", PortraitWpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
        // A Samsung brand sets the lock screen directly from filePath; any other brand opens
        // WpLockPreviewActivity with the bean pointing at getImageFilePath.
        if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
            mLockScreenWallpaper.setLockWallaper(filePath);
        } else {
            Intent intent = new Intent(getContext(), WpLockPreviewActivity.class);
            Bundle bundle = new Bundle();

            mItem.filePath = getImageFilePath();
            bundle.putSerializable("key", mItem); // 把图片地址传下去
            intent.putExtras(bundle);
            getContext().startActivity(intent);

        }
	}

	/**
	 * 设为壁纸
	 */
	private void setWallpaper() {
        String imagePath;
        //如果是版权图片，则使用临时图作为桌面展示
        if(mItem.isCopyright) {
            imagePath = getTempImageFilePath();
        } else {
            imagePath = getImageFilePath();
        }

        File destFile = new File(imagePath);
        if(destFile.exists()){
            setWallpaperWithFileExists(imagePath);
        } else{
            //下载成功后，需要调用设置壁纸
            ShowVideoAdsUtils.showRewardVideo((FragmentActivity) getContext(), new ShowVideoAdsUtils.AdDialogListener() {
                @Override
                public void onShowVideo() {
                    // 看完视频后与关闭弹窗一样：先下载再设置
                    ADTool.getADTool().getManager().getVideoWrapper().loadRewardDirect((FragmentActivity) getContext(), new ArkVideoCallbacks() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClose() {
                            onClose();
                        }

                        @Override
                        public void onSkippedVideo() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onLoadAdsError(String message) {

                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardValue, String rewardName) {

                        }
                    });
                }

                @Override
                public void onClose() {
                    // Clearing the flag keeps the download toast away, because the set-wallpaper
                    // task shows its own toasts.
                    isOnlyDownloadWp = false;
                    downloadImage(new WpDownloadFileTask.DownloadListener() {
                        @Override
                        public void downloadFinish(String filePath) {
                            // A null path skips setting the wallpaper and gives no message.
                            if(filePath != null){
                                setWallpaperWithFileExists(filePath);
                            }
                        }
                    }, mItem.isCopyright);
                }
            });

        }
	}

	/**
	 * 设置为壁纸
	 */
	private void setGeneralWallpaper(){
        final String destFilePath = getImageFilePath();
        File destFile = new File(destFilePath);

        if (destFile.exists()) {
            setWallpaperWithFileExists(destFilePath);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    if(filePath != null){
                        setWallpaperWithFileExists(filePath);
                    }
                }
            }, false);
        }
    }

    /**
     * 设置壁纸(此时下载完成)
     * @param destFilePath   需要设置的图片
     */
	private void setWallpaperWithFileExists(final String destFilePath){

        // Orientation and brand are read on the calling thread before the task starts, and
        // onPostExecute uses them to build the toast.
        final boolean isPorotrait = WpDisplayUtil.getInstance(getContext()).isVerticalScreen(getContext());
        final boolean isHuawei = WpDisplayUtil.isHuawei();

        new WpSetWallpaperTask(getContext(),
                destFilePath, isHuawei) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Restoring the flag after the task means the next plain download shows its
                // success toast again.
                isOnlyDownloadWp = true;
                if(result){
                    String msg = getResources().getString(R.string.set_wallpaper_success);
                    //普通设置滚屏
                    if (!isPorotrait && !isHuawei) {
                        msg += ",壁纸模式已切换为竖屏，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
                    }
                    ToastUtil.showLongTimeToast(mContext,
                            msg);
                }else {
                    ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
                }
            }
        }.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * The method calls itself twice: once after protocol acceptance, and once after the temp
     * download, when the file exists and the preview opens.
     */
    public void previewWallpaper(final String filePath) {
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
            Intent intent = new Intent(getContext(), PortraitWpPreviewImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key", mItem); // 把图片地址传下去
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        } else {
            // Downloads to the temp path (isTemp true), so a previewed image is not added to the
            // album; if the file is still missing afterwards, no preview opens.
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String filePath) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        previewWallpaper(filePath);
                    }
                }
            }, true);
        }
    }
}
