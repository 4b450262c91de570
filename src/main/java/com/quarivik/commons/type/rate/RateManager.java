/*
 * Decides from remote config and stored show counts whether to show a rate-this-app dialog, and
 * builds that dialog. showRateDialog runs the needShowRateDialog gate first and then calls
 * forceShowRate, which shows the dialog with no checks. The gate reads a persisted count under the
 * "rateShowTime" preference key and a static in-memory field of the same name. The rate button
 * opens the app's own detail page through AppInfo.
 */
package com.quarivik.commons.type.rate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quarivik.commons.R;
import com.quarivik.commons.config.KvConfig;
import com.quarivik.commons.util.AppInfo;
import com.quarivik.dict.ConfigBean;
import com.quarivik.dict.SharedPrefUtils;

public class RateManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RateManager instance;

    /**
     * Counts shows in the current process for interval "2" only; being static, it starts at zero
     * in each new process and is separate from the persisted count.
     */
    public static int rateShowTime;

    private RateManager() {

    }

    public static RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager();
        }
        return instance;
    }

    public void showRateDialog(Context context) {
        if (!needShowRateDialog()) {
            return;
        }
        forceShowRate(context);
    }


    /**
     * Shows the dialog whatever the config says; back presses don't close it, so only its two
     * buttons do.
     */
    public void forceShowRate(final Context context) {

        final Dialog rateDialog = new Dialog(context);

        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_commons_reate, null);
        rateDialog.setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = rateDialog.getWindow();
        // With no window, the method returns before show, so nothing is displayed and no listeners
        // are attached.
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        rateDialog.show();
        window.setAttributes(lp);
        rateDialog.setCancelable(false);

        Button bt_rate = view.findViewById(R.id.bt_rate);
        View iv_close = view.findViewById(R.id.iv_close);
        bt_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.launchAppDetail(context, AppInfo.getPackageName(context));
                rateDialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
    }

    /**
     * Returns false unless rating is enabled and a limit is set. Example: limit "3", stored count
     * 1, interval "2", field 0: the field becomes 1, the stored count becomes 2, and it returns
     * true; a second call in the same process returns false. Any interval other than "1" or "2"
     * returns false.
     */
    private boolean needShowRateDialog() {

        ConfigBean config = KvConfig.getConfig();
        if (config.getApp_rate() == null) {
            return false;
        }

        if (!config.getApp_rate().isEnable_rate()){
            return false;
        }

        // The stored count defaults to 0, and the cast expects the value to have been saved as an
        // Integer.
        Integer showTime = (Integer) SharedPrefUtils.get("rateShowTime", 0);

        String lim_time_str = config.getApp_rate().getRate_limit_time();
        if (lim_time_str != null) {
            // A limit that is not a decimal integer makes parseInt throw NumberFormatException to
            // the caller.
            int lim_time = Integer.parseInt(lim_time_str);
            if (showTime >= lim_time) {
                return false;
            }
            String interval = config.getApp_rate().getRate_interval();
            if ("2".equals(interval)) {
                if (rateShowTime == 0) {
                    rateShowTime++;
                    SharedPrefUtils.put("rateShowTime", showTime + 1);
                    return true;
                } else {
                    return false;
                }

            }

            if ("1".equals(interval)) {
                // Interval "1" shows only while the stored count is still zero, so at most once
                // across restarts.
                if (showTime == 0) {
                    SharedPrefUtils.put("rateShowTime", 1);
                    return true;
                } else {
                    return false;
                }

            }
        }

        return false;
    }

}
