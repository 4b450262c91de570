package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidesk.R;

/**
 * Base of the item headers at the top of a detail page (WpDetailHeader and the like). The page
 * tells it whether the user favours the item, and its comment entry opens the comment input.
 * A subclass layout holds the comment entry under the id detail_header_comment and may hold an
 * extra ad entry under detail_header_ad; subclasses show the favourite state by overriding
 * updateFav.
 */
public class DetailHeaderView extends LinearLayout implements FavUpdateListener {

    public interface OnClickMenuListener {
        void onCommentClick(View view);
    }

    /** Whether the user favours the item, as the page last reported */
    protected boolean mIsFav;
    private OnClickMenuListener mOnClickMenuListener;

    public DetailHeaderView(Context context) {
        super(context);
    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View comment = findViewById(R.id.detail_header_comment);
        if (comment != null) {
            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickMenuListener != null) {
                        mOnClickMenuListener.onCommentClick(v);
                    }
                }
            });
        }
    }

    public void setOnClickMenuListener(OnClickMenuListener listener) {
        mOnClickMenuListener = listener;
    }

    /**
     * The view that holds the header's menu: the header itself, as the comment entry sits in it.
     */
    public DetailHeaderView getDetailHeaderOpView() {
        return this;
    }

    public OnClickMenuListener getOnItemClickListener() {
        return mOnClickMenuListener;
    }

    /** Hides the extra ad entry, if the header has one. */
    public void hintMoreAd() {
        View ad = findViewById(R.id.detail_header_ad);
        if (ad != null) {
            ad.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFav(boolean isFav) {
        mIsFav = isFav;
    }
}
