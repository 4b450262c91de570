/*
 * A header section view built on DetailHeaderInnerView that looks up a divider and offers
 * visibility toggles for it and for the inherited comment view.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.androidesk.R;

public class DetailCommentSectionView extends DetailHeaderInnerView {

    private View mDivView;

    public DetailCommentSectionView(Context context) {
        super(context);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The divider is looked up after the parent's own setup has run.
     */
    @Override
    protected void initView() {
        super.initView();
        mDivView = findViewById(R.id.section_view);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes no layout space; call only after
     * initView has set mDivView.
     */
    public void showDivView(boolean yes) {
        if (yes) {
            mDivView.setVisibility(View.VISIBLE);
        } else {
            mDivView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles mCommentView, which comes from the parent class, between VISIBLE and GONE.
     */
    public void showCommentView(boolean yes) {
        mCommentView.setVisibility(yes ? View.VISIBLE : View.GONE);
    }
}
