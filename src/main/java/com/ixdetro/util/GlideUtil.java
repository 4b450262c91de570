package com.ixdetro.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

/**
 * Image loading into views through Glide: a URL or a local file path.
 */
public class GlideUtil {

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Shows the placeholder until the image arrives (and when it fails).
     */
    public static void loadImage(Context context, String url, ImageView view, int placeholderResId) {
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId).into(view);
    }

    /**
     * Crops the image to the view and rounds its corners: the top two by topRadius dp, the
     * bottom two by bottomRadius dp.
     */
    public static void loadImageShape(Context context, String url, ImageView view, int topRadius, int bottomRadius) {
        float top = DeviceUtil.dip2px(context, topRadius);
        float bottom = DeviceUtil.dip2px(context, bottomRadius);
        Glide.with(context).load(url)
                .transform(new CenterCrop(), new GranularRoundedCorners(top, top, bottom, bottom))
                .into(view);
    }
}
