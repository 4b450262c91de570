/*
 * Shows and hides a full-width warning bubble below an anchor view, and places popups under
 * anchors in a way that depends on the Android version. showWarnNoticePopwindow builds the popup
 * through show and returns it, so the caller can later pass it to closeWarnNoticePopwindow. Any
 * Exception or Error on either path is printed and swallowed, giving null or no action.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.PrefUtil;
import com.androidesk.R;

public class PopupWindowManager {

    /**
     * 显示大尺寸提示气泡
     *
     * @param context       上下文
     * @param anchor        锚点
     * @param warnContent   大尺寸提示内容
     * @return
     */
    public static synchronized PopupWindow showWarnNoticePopwindow(Context context, View anchor, String warnContent) {
        try {
            return show(context, anchor, warnContent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    private static synchronized PopupWindow show(final Context context, View anchor, String warnContent) {
        // Empty or null text shows nothing and returns null.
        if (TextUtils.isEmpty(warnContent)) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.warn_notice_layout, null);
        TextView warnContentView = contentView.findViewById(R.id.warn_content);
        warnContentView.setText(warnContent);
        // Width fills the parent; height comes from a dimension resource.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.warn_height));
        View closeView = contentView.findViewById(R.id.warn_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stores false under "show_warn_notice" in preferences, then dismisses.
                PrefUtil.putBoolean(context, "show_warn_notice", false);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        showAsDropDown(popupWindow, anchor);
        return popupWindow;
    }

    public static void showAsDropDown(PopupWindow pw, View anchor) {
        // Before Android 7.0 the stock showAsDropDown is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pw.showAsDropDown(anchor);
        } else {
            // 7.0 处理，需要处理弹出位置
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                // No gravity with screen coordinates puts the popup's top edge at the anchor's
                // bottom, for example y = 200 + 80 = 280 for an anchor at y 200 that is 80 px
                // tall.
                pw.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
            } else {
                // After 7.0 the popup height is set to the space between the anchor's visible
                // bottom and the screen bottom, and the popup is pinned to the bottom. For
                // example, a 1920 px screen and an anchor bottom at 300 give a 1620 px popup that
                // starts just under the anchor.
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
                pw.setHeight(screenHeight - rect.bottom);
                pw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * 关闭大尺寸提示气泡
     *
     * @param popupWindow popupWindow
     */
    public static synchronized void closeWarnNoticePopwindow(PopupWindow popupWindow) {
        try {
            // Only a popup that is showing is dismissed; null is ignored.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
