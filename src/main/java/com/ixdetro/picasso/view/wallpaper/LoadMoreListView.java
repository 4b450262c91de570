package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidesk.R;

/**
 * A list that asks for its next page when it is scrolled to the end, with a footer that shows
 * loading, "no more", "nothing yet" and "failed, tap to retry".
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnInternalScrollListener {
		void onInternalScollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		/**
		 * show is true while the first row (the item's header) is scrolled out of sight.
		 */
		void headView(boolean show);
	}

	public interface OnCustomScrollListener {
		void onCustomScroll();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnInternalScrollListener mOnInternalScrollListener;
	private OnCustomScrollListener mOnCustomScrollListener;

	private View mProgress;
	private TextView mFooterText;

	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mLoading = false;
	private boolean mNoMore = false;
	/** handleResult was called: every result is in. */
	private boolean mAllLoaded = false;
	/** The footer says there is nothing yet. */
	private boolean mNoResult = false;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_list_footer, this, false);
		mProgress = footer.findViewById(R.id.load_more_progress);
		mFooterText = (TextView) footer.findViewById(R.id.load_more_text);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setOnInternalScrollListener(OnInternalScrollListener listener) {
		mOnInternalScrollListener = listener;
	}

	public void setOnCustomScrollListener(OnCustomScrollListener listener) {
		mOnCustomScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mOnInternalScrollListener != null) {
			mOnInternalScrollListener.onInternalScollStateChanged(view, scrollState);
		}
	}

	/**
	 * A page is asked for once the user scrolls the footer into sight, and not again until
	 * onLoadMoreComplete; nor after showNoMore, nor when every result is in and there is none.
	 * Asking hides the footer's text.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnInternalScrollListener != null) {
			mOnInternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			mOnInternalScrollListener.headView(firstVisibleItem > 0);
		}
		if (mOnCustomScrollListener != null) {
			mOnCustomScrollListener.onCustomScroll();
		}
		if (mScrollState != SCROLL_STATE_IDLE && !mLoading && !mNoMore && !(mAllLoaded && mNoResult)
				&& totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& mOnLoadMoreListener != null) {
			mLoading = true;
			showFooterText(0, null);
			mProgress.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * There is no further page: the footer says so and no page is asked for.
	 */
	public void showNoMore(boolean noMore) {
		mNoMore = noMore;
		showFooterText(noMore ? R.string.no_more : 0, null);
	}

	/**
	 * Every result is in: any "nothing yet" or failure text goes away.
	 */
	public void handleResult() {
		mAllLoaded = true;
		showFooterText(0, null);
	}

	/**
	 * Shows that there is nothing yet; the caller makes the returned view clickable.
	 */
	public View handleNoResult() {
		showFooterText(R.string.load_more_no_comment, null);
		mNoResult = true;
		return mFooterText;
	}

	/**
	 * Shows that loading failed; tapping the text calls retryListener.
	 */
	public void handleRequestFailure(View.OnClickListener retryListener) {
		showFooterText(R.string.load_more_failed, retryListener);
	}

	/**
	 * Comments came: the "no comments yet" text goes away.
	 */
	public void hideCommentFoot() {
		showFooterText(0, null);
	}

	/**
	 * textId 0 hides the text.
	 */
	private void showFooterText(int textId, View.OnClickListener listener) {
		mNoResult = false;
		mFooterText.setOnClickListener(listener);
		mFooterText.setClickable(listener != null);
		if (textId == 0) {
			mFooterText.setVisibility(View.GONE);
		} else {
			mFooterText.setText(textId);
			mFooterText.setVisibility(View.VISIBLE);
		}
	}
}
