/*
 * Keeps one internal listener registered with its superclass, records whether the user is
 * dragging, and forwards every page event to one outside listener. setOnPageChangeListener only
 * stores that outside listener, so the internal one installed in onFinishInflate stays the only
 * one the superclass calls.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NavViewPager extends BaseViewPager
{
    protected ViewPager.OnPageChangeListener mListener;
    
    /**
     * True only in the dragging state; settling after release and idle both clear it.
     */
    protected boolean mDragging = false;
    
    public NavViewPager(Context ctx)
    {
        super(ctx);
    }
    
    public NavViewPager(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    
    public boolean isDragging()
    {
        return mDragging;
    }
    
    protected void onScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if(mListener != null)
        {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    protected void onSelected(int position)
    {
        if(mListener != null)
        {
            mListener.onPageSelected(position);
        }
    }
    
    protected void onScrollStateChanged(int state)
    {
        switch(state)
        {
            case ViewPager.SCROLL_STATE_IDLE:
                mDragging = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                mDragging = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                mDragging = false;
                break;
            default:
                break;
        }
        
        if (mListener != null)
        {
            mListener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }
    
    @Override
    protected void onFinishInflate()
    {
        // Installed only when the pager is inflated from XML, so pagers built in code never
        // forward events or track dragging.
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels)
            {
                NavViewPager.this.onScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                NavViewPager.this.onSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                NavViewPager.this.onScrollStateChanged(state);
            }
        });
    }

}
