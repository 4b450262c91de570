/*
 * A frame view that inflates ad_detail_view into itself on construction and, once attached to a
 * window, asks the ad kit to load a banner into it. On detach it destroys a banner child if one is
 * present. The context it is built with is cast to Activity on attach, so it must be an Activity.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.qq.e.ads.banner.BannerView;

/**
 * 详情广告
 */

public class DetailAdView extends FrameLayout implements View.OnClickListener, ViewStub.OnInflateListener {

    private TextView adAppDownload;
    private TextView adSubTitleView;
    private TextView adTitleView;
    private LinearLayout linearLayout;
    private ImageView logoView;
    private TextView tvPlatform;

    private Context mContext;
    public DetailAdView(@NonNull Context context) {
        this(context, null);
    }

    public DetailAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initADView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initADView(context);
    }

    private void initADView(Context context){
        // Kept for onAttachedToWindow, which needs it as an Activity.
        mContext = context;
        inflate(context, R.layout.ad_detail_view,this);
    }
    public boolean isShow(){
        // Counts all children, including what initADView inflated, not only a loaded banner.
        return getChildCount() > 0;
    }
    private static final String appkey = "YOUR_APP_KEY";
    private static final String posid = "YOUR_POS_ID";
    private BannerView bannerView;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on each attach, so re-attaching asks for a banner again.
        ADTool.getADTool().getManager().getNativeWrapper().loadBannerView((Activity) mContext, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The banner the ad kit added to this view is destroyed; detaching without one is a no-op.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BannerView) {
                // If several banner children exist, the last one found is the one destroyed.
                bannerView = (BannerView) getChildAt(i);
            }
        }
        if(bannerView!=null){

            bannerView.destroy();
        }
    }

    private int style;
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
    @Override
    public void onClick(View v) {

    }

    public void onExposured(){
    }
    @Override
    public void onInflate(ViewStub stub, View view) {
    }

}
