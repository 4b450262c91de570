/*
 * Wraps VideoWpTransferUtil.showTransferDialog in three entry points that differ only in the
 * limit, continue listener and final flag they pass.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.util.videowallpaper.VideoWpTransferUtil;
import com.ixdetro.util.VerUtil;

public class LwTransferUtil {

    public interface OnContinueListener {
        void onContinue(int limit);
    }

    public static void showTransferDetailDialog(Context context, ItemBean itemBean, int limit, OnContinueListener listener) {
        // Forwards the dialog's continue event and its limit to the caller's listener when one was
        // given; the last argument is the result of VerUtil.sdkSupport for Android M.
        VideoWpTransferUtil.showTransferDialog(context, limit, new VideoWpTransferUtil.OnContinueListener() {
            @Override
            public void onContinue(int limit) {
                if (listener != null) {
                    listener.onContinue(limit);
                }
            }
        }, VerUtil.sdkSupport(Build.VERSION_CODES.M));
    }

    public static void showTransferLivePreDialog(Context context, String url) {
        // Passes a limit of 0, a listener that does nothing and true, so continuing from this
        // dialog triggers nothing here.
        VideoWpTransferUtil.showTransferDialog(context, 0, new VideoWpTransferUtil.OnContinueListener() {
            @Override
            public void onContinue(int limit) {
            }
        }, true);
    }

    public static void showTransferSlPreDialog(Context context, String url, boolean is8) {
        // Makes the same call as showTransferLivePreDialog.
        VideoWpTransferUtil.showTransferDialog(context, 0, new VideoWpTransferUtil.OnContinueListener() {
            @Override
            public void onContinue(int limit) {
            }
        }, true);
    }
}
