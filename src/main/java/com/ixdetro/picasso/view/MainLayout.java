/*
 * Slides its whole content vertically between two limits so the search bar is either shown or
 * mostly hidden, and dims the content with a black cover. onMeasure sets the pager height and the
 * limits. onScroll and smoothScrollTo start an animation on the shared Scroller, and computeScroll
 * applies it frame by frame.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

import com.androidesk.R;

public class MainLayout extends RelativeLayout implements Scrollable
{
	private static final int SCROLL_ANIMATION_DURATION = 500;

	private View mSearchBar;
	private View mNavBar;
	private View mPager;
	private View mCoverView;
	
	private Scroller mScroller;
	private int mTouchSlop;
	private int mMaxScrollY;
	private int mMinScrollY;
	
	public MainLayout(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		
		mScroller = new Scroller(ctx);
		ViewConfiguration viewconf = ViewConfiguration.get(ctx);
		// Drags no longer than this slop are ignored by onScroll.
		mTouchSlop = viewconf.getScaledTouchSlop();
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mSearchBar = this.findViewById(R.id.search_bar);
		mNavBar = this.findViewById(R.id.nav_bar);
		mPager = this.findViewById(R.id.pager);
		mCoverView = this.findViewById(R.id.cover);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		ViewGroup.LayoutParams pagerParams = mPager.getLayoutParams();
		// The pager fills this layout's height minus the nav bar; onMeasure needs all four
		// children found in onFinishInflate.
		pagerParams.height = this.getHeight() - mNavBar.getHeight();
		
		LogUtil.i(this, "Pager Height = " + pagerParams.height);
		
		mPager.setLayoutParams(pagerParams);
		
		int dis = DeviceUtil.dip2px(this.getContext(), 5.0F);
		// Scrolling up by the search bar height less 5dp leaves a 5dp strip of it visible.
		mMaxScrollY = mSearchBar.getHeight() - dis;
		mMinScrollY = 0;
	}
	
	@Override
	public void computeScroll()
	{
		if(mScroller.computeScrollOffset())
		{
			this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame so the animation keeps stepping until computeScrollOffset
			// returns false.
			this.postInvalidate();
		}
		
		super.computeScroll();
	}
	
	@Override
	public void onScroll(float dy)
	{
		if(Math.abs(dy) > mTouchSlop)
		{
			if(dy < 0)
			{
				smoothScrollTo(mMinScrollY, SCROLL_ANIMATION_DURATION);
			}
			else if(dy > 0)
			{
				smoothScrollTo(mMaxScrollY, SCROLL_ANIMATION_DURATION);
			}
		}
	}
	
	public boolean atBottom()
	{
		return getScrollY() >= mMaxScrollY;
	}
	
	public boolean atTop()
	{
		return getScrollY() <= mMinScrollY;
	}
	
	public void smoothScrollTo(int y, int duration)
	{
		// Starts from the previous animation's target, not the current scroll, so a repeat request
		// for the same limit gives dy 0 and does nothing.
		int startY = mScroller.getFinalY();
		int dy = y - startY;
		if(dy != 0)
		{
			mScroller.forceFinished(true);
			mScroller.startScroll(0, startY, 0, dy, duration);
			
			this.invalidate();
		}
	}
	
	public void setFade(float fade)
	{
		if(fade <= 0 && mCoverView.getVisibility() == View.VISIBLE)
		{
			mCoverView.setVisibility(View.GONE);
		}
		else if(fade > 0 && mCoverView.getVisibility() == View.GONE)
		{
			mCoverView.setVisibility(View.VISIBLE);
			mCoverView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		
		// at most 35% of full alpha
		int alpha = (int)(fade * 89.25F);
		mCoverView.setBackgroundColor(Color.argb(alpha,0x00,0x00,0x00));
	}
}
