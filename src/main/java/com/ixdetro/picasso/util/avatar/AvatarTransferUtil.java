package com.ixdetro.picasso.util.avatar;

import android.content.Context;

import com.ixdetro.picasso.util.videowallpaper.VideoWpTransferUtil;

/**
 * Before an avatar opens, offers the maker's companion app as the live wallpapers do
 * (LwTransferUtil): the same transfer dialog, which continues at once when transfer is off.
 */
public class AvatarTransferUtil {

    public interface OnContinueListener extends VideoWpTransferUtil.OnContinueListener {
    }

    public static void showTransferDialog(Context context, int position, OnContinueListener listener) {
        VideoWpTransferUtil.showTransferDialog(context, position, listener);
    }
}
