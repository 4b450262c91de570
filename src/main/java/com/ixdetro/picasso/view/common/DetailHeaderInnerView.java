package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidesk.R;

/**
 * The comment bar of a detail page: the name of the comment list below it ("hot" or "latest")
 * and a button that opens the comment input. The page floats one over its list; the comment list
 * heads each of its sections with one (DetailCommentSectionView).
 */
public class DetailHeaderInnerView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /** The button that opens the comment input */
    protected View mCommentView;
    private TextView mTitleView;
    private OnItemClickListener mOnItemClickListener;
    private boolean mUpdated = false;

    public DetailHeaderInnerView(Context context) {
        super(context);
        initView();
    }

    public DetailHeaderInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DetailHeaderInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DetailHeaderInnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from every constructor, so subclasses find their views here too.
     */
    protected void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.detail_header_inner_view, this);
        mTitleView = (TextView) findViewById(R.id.detail_inner_title);
        mCommentView = findViewById(R.id.detail_inner_comment);
        mCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Names the list below: hot comments, or the latest ones.
     */
    public void update(boolean hot) {
        mTitleView.setText(hot ? R.string.detail_hot_comment : R.string.detail_new_comment);
        mUpdated = true;
    }

    /** False until update has run once */
    public boolean isUpdated() {
        return mUpdated;
    }
}
