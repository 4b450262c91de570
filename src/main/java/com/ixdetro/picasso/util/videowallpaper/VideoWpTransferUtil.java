/*
 * Decides whether to interrupt a video wallpaper action with a dialog that sends the user to a
 * separate video wallpaper app, and calls OnContinueListener.onContinue when the caller's flow
 * should go on. showTransferDialog goes straight to the listener when transfer is disabled or a
 * saved preference says the user opted out. Otherwise it shows an open-app dialog if the package
 * is installed, or an install dialog if not. Both dialogs' continue buttons save the checkbox
 * state under KEY_OPEN_LIVEWALLPAPER, so a checked box suppresses every later dialog. The install
 * path downloads the APK with a notification through downloadApkHttp.
 */
package com.ixdetro.picasso.util.videowallpaper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.TransferDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.AppInstallCheck;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

public class VideoWpTransferUtil {

    private static final String VideoWpAppPkg = "com.novv.resshare";
    private static final String sVideoWpDownloadURL = Const.URL.HOST + "/files/app/video-wp-picasso-release.apk";
    private static final String KEY_OPEN_LIVE = "key_transfer_open_live";
    private static final String KEY_OPEN_LIVEWALLPAPER = "key_transfer_open_livewallpaper";

    /**
     * Receives back the position passed to showTransferDialog, so the caller can resume the action
     * for that item.
     */
    public interface OnContinueListener {
        void onContinue(int position);
    }

    public static void showTransferDialog(final Context context, final int position, final OnContinueListener listener) {
        // Passes hideBottom as false, which TransferDialog receives unchanged.
        showTransferDialog(context, position, listener, false);
    }


    public static void showTransferDialog(final Context context, final int position, final OnContinueListener listener, boolean hideBottom) {


        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) listener.onContinue(position);
            return;
        }

        // Set only by the dialogs' continue buttons, from their checkbox; once true, no transfer
        // dialog appears again.
        boolean hasOpenLive = PrefUtil.getBoolean(context, KEY_OPEN_LIVEWALLPAPER, false);
        if (hasOpenLive) {
            if (listener != null) listener.onContinue(position);
            return;
        }

        if (CtxUtil.isAppInstalled(context, VideoWpAppPkg)) {
            showOpenAppDialog(context, position, listener, hideBottom);
        } else {
            showInstallDialog(context, position, listener, hideBottom);
        }
    }

    private static void showOpenAppDialog(final Context context, final int position, final OnContinueListener listener, boolean hideBottom) {


        // Re-checks the switch so this dialog is never built when transfer is disabled.
        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) listener.onContinue(position);
            return;
        }

        TransferDialog dialog = new TransferDialog(context);
        dialog.setTransferTitle(R.string.notice)
                .setTransferContent(R.string.transfer_notice_videowp_desc)
                .hideBottom(hideBottom)
                .setTransferCommit(R.string.transfer_dialog_open, new TransferDialog.OnTransferCommit() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                        // Launching the installed app does not call the listener, so the caller's
                        // original action does not resume on this path. A launch failure only
                        // shows a toast.
                        dialog.dismiss();
                        try {
                            CtxUtil.launchAppFormPackage(context, VideoWpAppPkg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        } catch (Error error) {
                            error.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        }
                    }
                }).setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
            @Override
            public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                dialog.dismiss();
                // Stores the checkbox state before continuing; an unchecked box writes false,
                // which resets any earlier opt-out.
                PrefUtil.putBoolean(context, KEY_OPEN_LIVEWALLPAPER, isCheck);
                if (listener != null) listener.onContinue(position);
            }
        }).buildTransfer();
    }

    private static void showInstallDialog(final Context context, final int position, final OnContinueListener listener, boolean hideBottom) {

        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) listener.onContinue(position);
            return;
        }

        // Counts an analytics show event each time the install dialog is built.
        PageAnaUtil.handleCount(context, "selfad_videowp_show");
        TransferDialog dialog = new TransferDialog(context);
        dialog.setTransferTitle(R.string.notice)
                .hideBottom(hideBottom)
                .setTransferContent(R.string.transfer_notice_install_videowp_desc)
                .setTransferCommit(R.string.transfer_dialog_download, new TransferDialog.OnTransferCommit() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                        // When APK installs are not allowed, the click does nothing and the dialog
                        // stays open.
                        if (AppInstallCheck.canInstallApk(context)) {
                            dialog.dismiss();
                            PageAnaUtil.handleCount(context, "selfad_videowp_clickinstall");
                            try {
                                // downloadApkHttp catches its own Exceptions, so onContinue still
                                // runs when download setup fails. The catches here cover Errors
                                // and failures thrown from the listener.
                                downloadApkHttp(context);
                                if (listener != null) listener.onContinue(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            } catch (Error error) {
                                error.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    }
                }).setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
            @Override
            public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                dialog.dismiss();
                PrefUtil.putBoolean(context, KEY_OPEN_LIVEWALLPAPER, isCheck);
                PageAnaUtil.handleCount(context, "selfad_videowp_clickno");
                if (listener != null) listener.onContinue(position);
            }
        }).buildTransfer();
    }

    private static void downloadApkHttp(final Context context) {
        try {
            final AppBean appBean = new AppBean();
            appBean.apkURL = sVideoWpDownloadURL;
            appBean.name = "彩蛋视频壁纸";
            // The id joins the display name with this app's version code, so the local file path
            // changes with each app version.
            appBean.id = appBean.name + CtxUtil.getVersionCode(context);
            File appFile = new File(String.format(Const.Dir.AD_APK_PATH, appBean.id));
            // Deletes any earlier file at that path, so the APK is always downloaded again rather
            // than reused.
            if (appFile.exists()) {
                appFile.delete();
            }

            appBean.installType = "app_ad_installed";

            // Only download start and success are logged to analytics, both tagged with the APK
            // URL. Errors, stops and an existing local install trigger nothing.
            ApkDownUtil.downApkWithNotification(context, appBean, false, true, new ApkDownUtil.DownloadApkListener() {
                @Override
                public void onStartDownload() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_download", appBean.apkURL);
                }

                @Override
                public void onDownloadSuccess() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_success", appBean.apkURL);
                }

                @Override
                public void onDownloadError() {

                }

                @Override
                public void onDownloadStop() {

                }

                @Override
                public void onLocalExistInstall() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
