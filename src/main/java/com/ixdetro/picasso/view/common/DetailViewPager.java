/*
 * A ViewPager whose swipes can be turned off. With the flag off, both touch hooks return false
 * without calling the superclass, so the pager neither takes nor handles a drag, and
 * setCurrentItem still moves it.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The detail screen's pager. Swiping can be switched off, e.g. while the comment input is open.
 */
public class DetailViewPager extends ViewPager {

    private boolean mPageScrollEnable = true;

    public DetailViewPager(Context context) {
        super(context);
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event. A drag already in progress is cut off at its next
     * event.
     */
    public void setPageScrollEable(boolean enable) {
        mPageScrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPageScrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPageScrollEnable && super.onTouchEvent(ev);
    }
}
