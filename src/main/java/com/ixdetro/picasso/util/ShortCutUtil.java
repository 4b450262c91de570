package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.ixdetro.picasso.model.manager.TransferManager;
import com.ixdetro.picasso.view.SchemeActivity;

/**
 * Home-screen shortcuts into the app.
 */
public class ShortCutUtil {

    /**
     * Asks the launcher to pin a shortcut named name that opens openUrl in the app: an
     * androidesk:// link as it is, a web page through androidesk://web?url=.
     */
    public static void addShortcut(Context context, String openUrl, String name, Bitmap icon) {
        String link = openUrl.startsWith(TransferManager.SCHEMEM + "://") ? openUrl
                : TransferManager.SCHEMEM + "://web?url=" + openUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(context, SchemeActivity.class);
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "web_" + openUrl.hashCode())
                .setShortLabel(name)
                .setIntent(intent);
        // A logo that could not be decoded leaves the launcher's default icon.
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
