/*
 * Checks after a short delay whether the remote config offers a newer version, and if so shows an
 * update dialog filled from that config. The check passes only when updates are enabled, the
 * config version is newer than the installed one, and the version is not on the user's skip list,
 * unless the update is forced. In the dialog, skip records the version through UpdateUtils, and
 * update either opens the app's store page or starts an APK download. KvConfig is read again at
 * each use, so each read reflects the config at that moment.
 */
package com.quarivik.commons.type.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.commons.R;
import com.quarivik.commons.config.KvConfig;
import com.quarivik.commons.util.AppInfo;

public class UpdateManager {

    private static UpdateManager instance;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so checkUpdate must be
        // called on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (KvConfig.getConfig().getApp_update() == null) {
                    return;
                }

                if(!KvConfig.getConfig().getApp_update().isEnable_up()){
                    return;
                }

                if (!KvConfig.isNeedUpdate(KvConfig.getUpdateVersionName(), AppInfo.getAppVersionName(context))) {
                    return;
                }

                // A skipped version still shows when the update is forced, so forced updates can't
                // be silenced by an earlier skip.
                if (UpdateUtils.isInSkipList(KvConfig.getUpdateVersionName()) && !KvConfig.isForceUpdate(context)) {
                    return;
                }
                showUpdateDialog(context);
            }
        }, 500);
    }

    private void showUpdateDialog(final Context context) {
        final Dialog updateDialog = new Dialog(context);

        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_commons_update, null);
        updateDialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updateDialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        updateDialog.show();
        window.setAttributes(lp);
        // This value is only a starting point: the force check below sets cancelability again.
        updateDialog.setCancelable(false);

        TextView tv_update_title = view.findViewById(R.id.tv_update_title);
        TextView tv_updatecontent = view.findViewById(R.id.tv_updatecontent);
        TextView tv_update_log = view.findViewById(R.id.tv_update_log);
        TextView tv_skip = view.findViewById(R.id.tv_skip);
        Button bt_update = view.findViewById(R.id.bt_update);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        View tv_force_update = view.findViewById(R.id.tv_force_update);

        // 设置标题
        if(KvConfig.getConfig().getApp_update()!=null && KvConfig.getConfig().getApp_update().getTitle_normal()!=null){
            tv_update_title.setText(KvConfig.getConfig().getApp_update().getTitle_normal());
        }else{
            // The fallback title is used when there is no update section or it has no normal
            // title.
            tv_update_title.setText("发现新版本");
        }

        // 设置更新内容
        StringBuilder text = new StringBuilder();
        text.append("最新版本：V").append(KvConfig.getUpdateVersionName());
        // The size is appended only when the config gives one, so the text may contain the version
        // alone.
        if (KvConfig.getConfig().getApp_update() != null && KvConfig.getConfig().getApp_update().getFile_size() != null) {
            text.append("   ").append("新版本大小：").append(KvConfig.getConfig().getApp_update().getFile_size());
        }
        tv_updatecontent.setText(text.toString());

        // A forced update hides both skip and close and blocks back presses; since the update
        // button also won't dismiss it, the dialog stays open.
        if (KvConfig.isForceUpdate(context)) {
            tv_force_update.setVisibility(View.VISIBLE);
            tv_skip.setVisibility(View.GONE);
            updateDialog.setCancelable(false);
            // 强制更新，隐藏关闭按钮
            iv_close.setVisibility(View.GONE);
        } else {
            tv_force_update.setVisibility(View.GONE);
            tv_skip.setVisibility(View.VISIBLE);
            updateDialog.setCancelable(true);
            // 非强制更新，显示关闭按钮
            iv_close.setVisibility(View.VISIBLE);
        }

        // 版本内容
        if (KvConfig.getConfig().getApp_update() != null && KvConfig.getConfig().getApp_update().getVersion_log() != null) {
            // The config holds a literal backslash followed by n; it is turned into real line
            // breaks, so "a\nb" as typed in config displays on two lines.
            String versionLog = KvConfig.getConfig().getApp_update().getVersion_log().trim().replace("\\n", "\n");
            tv_update_log.setText(versionLog);
        }

        // After a skip, later checkUpdate calls for the same version name return early unless the
        // update becomes forced.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                UpdateUtils.addSkipUpdate(KvConfig.getUpdateVersionName());
            }
        });

        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When updating through the market is off and the config has no file URL, the
                // button does nothing apart from the dismiss below.
                if (KvConfig.isUpdateByMarket()) {
                    AppInfo.launchAppDetail(context, AppInfo.getPackageName(context));
                } else {
                    if (KvConfig.getConfig().getApp_update() != null && KvConfig.getConfig().getApp_update().getFile_url() != null) {
                        UpdateUtils.DownLoadApk(context, KvConfig.getConfig().getApp_update().getFile_url());
                    }
                }

                // A forced dialog stays open after the button is pressed, so the user can press it
                // again if the download or store page doesn't finish the update.
                if (!KvConfig.isForceUpdate(context)) {
                    updateDialog.dismiss();
                }

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
    }

}
