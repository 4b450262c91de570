package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A user's home: a header (the user) above the content (tabs and the pager of lists). Dragging up
 * first pushes the header out of view, so the content gets the whole height; dragging down brings
 * it back while the inner list lets it (a list not at its top keeps the drag by asking not to be
 * intercepted).
 */
public class UserScrollView extends LinearLayout {

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public UserScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The last child, the content, is as high as this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getChildAt(getChildCount() - 1);
        if (getChildCount() > 1 && content.getMeasuredHeight() != getMeasuredHeight()) {
            content.getLayoutParams().height = getMeasuredHeight();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int maxScroll() {
        return getChildCount() > 1 ? getChildAt(0).getHeight() : 0;
    }

    /**
     * Takes a vertical drag that can move the header: up while it shows, down while it is hidden.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop
                        && (dy < 0 && getScrollY() < maxScroll() || dy > 0 && getScrollY() > 0)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int y = (int) (getScrollY() + mLastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(maxScroll(), y)));
                mLastY = ev.getY();
                return true;
            default:
                mDragging = false;
                return true;
        }
    }
}
