/*
 * A list footer that switches between a loading area, made of an animated indicator and text, and
 * a no-more-items area. Child views are looked up only after inflation, so the layout must provide
 * loading_layout, loading_gifview, loading_text and nomore_layout, and the setters work only once
 * inflation has finished. Taps on the loading area are passed to the listener set through
 * setLoadFailedSendRequestListener.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.view.LoadingMovieGifView;
import com.androidesk.R;

public class LoadingFooterView extends LinearLayout {

	private RelativeLayout mLoadLayout;
	private View mNomoreLayout;
	private LoadingMovieGifView mLoading;
	private TextView mLoadingText;

	public LoadingFooterView(Context context) {
		super(context);
	}

	public LoadingFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LoadingFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are resolved here rather than in the constructors because the children exist only
		// after inflation.
		initView();
	}

	public static interface LoadFailedSendRequestListener {
		public void onClick(View v);
	}

	private LoadFailedSendRequestListener mListener;

	public void setLoadFailedSendRequestListener(
			LoadFailedSendRequestListener listener) {
		mListener = listener;
	}

	private void initView() {
		mLoadLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		mLoading = (LoadingMovieGifView) findViewById(R.id.loading_gifview);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mNomoreLayout = findViewById(R.id.nomore_layout);
		mLoadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a listener is set.
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
	}

	public void setText(CharSequence text) {
		mLoadingText.setText(text);
	}

	public void setText(int resid) {
		mLoadingText.setText(resid);
	}

	public void hideLoadingView() {
		// Hides only the indicator; the text and the loading area stay visible.
		mLoading.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		mLoading.setVisibility(View.VISIBLE);
	}
	
	public RelativeLayout getLoadLayout(){
		return mLoadLayout;
	}

	public void showNoMore(boolean nomore) {
		// The two areas are exclusive, so exactly one of them is visible after each call.
		if (nomore) {
			mNomoreLayout.setVisibility(View.VISIBLE);
			mLoadLayout.setVisibility(View.GONE);
		} else {
			mNomoreLayout.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
		}

	}
}
