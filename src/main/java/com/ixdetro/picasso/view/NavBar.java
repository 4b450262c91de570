package com.ixdetro.picasso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.DeviceUtil;

import java.util.List;

/**
 * The tab strip above a page pager: one tab per page factory, made by the factory. The current
 * tab is shown selected and scrolled into view; tapping it again is a double tap.
 */
public class NavBar extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout mTabs;
    private int mCurrentTab = -1;
    private OnTabChangeListener mListener;

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The tabs share the bar's width.
     */
    public void initSecondNavView(List<PageWithTabFactory> factories) {
        addTabs(factories, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Each tab is a visibleTabs-th of the screen's width, e.g. 4.5 shows four tabs and half of the
     * next one; the bar scrolls for the rest.
     */
    public void initSecondNavView(float visibleTabs, List<PageWithTabFactory> factories) {
        int width = (int) (DeviceUtil.getDisplayW(getContext()) / visibleTabs);
        addTabs(factories, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addTabs(List<PageWithTabFactory> factories, LinearLayout.LayoutParams params) {
        mTabs.removeAllViews();
        mCurrentTab = -1;
        for (int i = 0; i < factories.size(); i++) {
            View tab = factories.get(i).createTab(getContext());
            tab.setTag(i);
            tab.setOnClickListener(this);
            mTabs.addView(tab, new LinearLayout.LayoutParams(params));
        }
    }

    /**
     * Selects the tab at index, the others unselected, and scrolls it to the middle when it can.
     */
    public void setCurrentTab(int index) {
        mCurrentTab = index;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == index);
        }
        View tab = mTabs.getChildAt(index);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabDoubleTap();
            }
            return;
        }
        setCurrentTab(index);
        if (mListener != null) {
            mListener.onTabSelected(index);
        }
    }

    public interface OnTabChangeListener {
        /**
         * Another tab was tapped; the host shows its page.
         */
        void onTabSelected(int index);

        /**
         * The current tab was tapped again.
         */
        void onTabDoubleTap();
    }
}
