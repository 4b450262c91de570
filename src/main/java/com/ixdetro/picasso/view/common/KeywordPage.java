/*
 * A list page that shows search results for one keyword, with an album header above the item grid.
 * The keyword is read from a KeywordListener, and the URL is rebuilt from the metadata module and
 * the current keyword each time the page is switched in, told the keyword changed, or clicked. The
 * header response is parsed into albums: up to two are shown in a unit view with a "more" button,
 * followed by a results caption. Grid clicks open a detail screen over only the items of the
 * page's own resource type. A nested Factory builds pages that share one listener and use GET
 * requests.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.KeywordAlbumActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 注意以下类和方法调用顺序
 * 
 * 1.构造方法 2.setKeywordListener 3.initParams
 */
public class KeywordPage<T extends ItemBean> extends ItemListView<T> implements
		IKeywordPage {
	private static final String tag = KeywordPage.class.getSimpleName();

	protected KeywordListener mKeywordListener;
	protected LinearLayout mAlbumLayout;
	/**
	 * Holds every album parsed from the last header response, not only the two that are displayed.
	 */
	protected ArrayList<AlbumBean> mAlbums = new ArrayList<AlbumBean>();
	/**
	 * Keyword the current content was loaded for; it is null until the first keywordChangeed call,
	 * so that first call never clears content.
	 */
	protected String mKeyword;

	public KeywordPage(Context context) {
		this(context, null);
	}

	public KeywordPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeywordListener(KeywordListener keywordListener) {
		this.mKeywordListener = keywordListener;
	}

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		LogUtil.i(tag, "order == "+mRequestParams.get("order"));
		// Sort order defaults to "new" only when the bundle supplied none; an existing value is
		// kept.
		if (mRequestParams != null && null == mRequestParams.get("order"))
			mRequestParams.put("order", "new");
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		// for album layout
		mAlbumLayout = new LinearLayout(getContext());
		mAlbumLayout.setOrientation(LinearLayout.VERTICAL);
		// Added as a non-selectable header, so the albums and the results caption sit above the
		// item grid and list clicks on them are ignored.
		addHeaderView(mAlbumLayout, null, false);
	}

	@Override
	protected boolean parseJsonForHeaderView(String json) {
		super.parseJsonForHeaderView(json);
		LogUtil.i("KeywordPage", "json = "+json);
		// Data and views are cleared first so that a repeated response replaces the albums instead
		// of appending to them.
		mAlbums.removeAll(mAlbums);
		mAlbumLayout.removeAllViews();
		List<AlbumBean> tempAlbums = AlbumBean.getMetaInfo().getItemListFromJson(json);
		if (!tempAlbums.isEmpty()) {
			LogUtil.i(this, "tempAlbums size = "+tempAlbums.size());
			List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
			// show at most two albums; more are reachable through the "more" button
			boolean hasMoreAlbums = false;
			// Example: five parsed albums give two shown, hasMoreAlbums true and all five kept in
			// mAlbums; with two or fewer, all are shown and the button is hidden.
			if (tempAlbums.size() > 2) {
				hasMoreAlbums = true;
				albumBeans.add(tempAlbums.get(0));
				albumBeans.add(tempAlbums.get(1));
			} else {
				hasMoreAlbums = false;
				albumBeans.addAll(tempAlbums);
			}
			mAlbums.addAll(tempAlbums);
			LogUtil.i(this,"albumBeans size = "+albumBeans.size());
			UnitBean unitBean = new UnitBean();
			unitBean.title = getContext().getResources().getString(
					R.string.album);
			unitBean.contentMetaInfo = AlbumBean.getMetaInfo();
			unitBean.contents.addAll(albumBeans);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = unitBean.metaInfo().createHomeItemView(inflater, 0,
					unitBean);
			// The holder fills the inflated view with the unit's title and its albums.
			unitBean.metaInfo().createHomeItemViewHolder(view, 0, unitBean)
				.updateView(getContext(), 0, unitBean);

			View more = view.findViewById(R.id.unit_more);
			if (hasMoreAlbums) {
				more.setVisibility(View.VISIBLE);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyword is read at click time, so the album screen gets the current
						// keyword rather than the one from when the header was built.
						KeywordAlbumActivity.launch(getContext(), mMetaInfo,
								mKeywordListener.getKeyword());
					}
				});
			} else {
				more.setVisibility(View.GONE);
			}
			mAlbumLayout.addView(view);
			// The caption goes after the album view and only when albums exist; returning true
			// signals that the header has content.
			addResultHeadView();
			return true;
		}
		return false;
	}

	@Override
	protected void handleEmptyResult() {
		super.handleEmptyResult();
		try {
			// If the drawable cannot be set, a short toast is shown instead of letting the
			// exception escape.
			setBackgroundResource(R.drawable.no_result);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), R.string.local_no_content,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void addResultHeadView() {
		if (mMetaInfo != null) {
			TextView textView = new TextView(getContext());
			// Caption text is the type's name string placed between two fixed strings; nothing is
			// added when mMetaInfo is null.
			textView.setText("\u6240\u6709"
					+ getResources().getString(mMetaInfo.nameResId) + "\u7ed3\u679c");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
					.getResources().getDimension(R.dimen.unit_title_size));
			textView.setTextColor(getContext().getResources().getColor(
							R.color.text_main));
			// Padding is given in dp and converted: 8 left, 20 top, 0 right, 15 bottom.
			textView.setPadding(DeviceUtil.dip2px(getContext(), 8.0F), DeviceUtil.dip2px(getContext(), 20.0F), 0,
					DeviceUtil.dip2px(getContext(), 15.0F));
			mAlbumLayout.addView(textView);
		}
	}

	@Override
	public void onGridItemClicked(View convertView, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position="+position+" mItems.size = "+mItems.size());
		LogUtil.i(this, "onGridItemClicked", "mRequestURL="+mRequestURL);
		// The URL is rebuilt before any launch so the detail screen pages with the current
		// keyword.
		resetRquestURL();
		LogUtil.i(this, "onGridItemClicked", "reset requestURL = "+mRequestURL);
		if (position >= mItems.size()) {
			return;
		}
		ItemBean bean = mItems.get(position);
		// Items whose resource type differs from the page's type are not opened.
		if (bean.resType != mMetaInfo.type) {
			return;
		}

		if (bean.resType == LwBean.getMetaInfo().type
				|| bean.resType == SlBean.getMetaInfo().type) {
			launchDetailActivity(position);
			return;
		}

		launchDetailActivity(position);
	}

	private void launchDetailActivity(int index) {
		// The copy is filtered by metadata, and the offset shifts the clicked index into the
		// filtered list; for example, clicked index 5 with an offset of 2 opens entry 3.
		ArrayList<ItemBean> list = new ArrayList<ItemBean>(mItems);
		DatasUtil.cleanOtherDatas(list, mMetaInfo);
		int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, index);
		DetailActivity.launch(getContext(), mRequestURL, mRequestParams,
				AsyncHttpClient.HTTP_TYPE.GET, list, index - offset);
	}

	@Override
	public void onSwitchIn(int from) {
		// The keyword check runs before the base switch-in so that cleared content and a fresh URL
		// are in place first.
		keywordChangeed();
		super.onSwitchIn(from);
	}

	private void resetRquestURL() {
		mRequestURL = UrlUtil.getKeywordItemListUrl(mMetaInfo.module,
				mKeywordListener.getKeyword());
	}

	@Override
	public void clearAllContent() {
		mAlbums.removeAll(mAlbums);
		mAlbumLayout.removeAllViews();
		mItems.removeAll(mItems);
		mItemAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean keywordChangeed() {
		// Content is cleared only when a previous keyword exists and differs. Padding, URL and
		// mKeyword are refreshed on every call. The return value tells whether a clear happened.
		boolean changed = false;
		if (null != mKeyword
				&& !mKeyword.equals(mKeywordListener.getKeyword())) {
			clearAllContent();
			changed = true;
		}
		setPaddingTopAndBottom();
		resetRquestURL();
		mKeyword = mKeywordListener.getKeyword();
		return changed;
	}

	@Override
	public void notifyKeywordChanged() {
		// Unlike keywordChangeed, this always clears and requests again, and it leaves mKeyword
		// unchanged.
		clearAllContent();

		resetRquestURL();
		LogUtil.i("KeywordPage", "Request params = "+mRequestParams.toString());
		setPaddingTopAndBottom();
		requestItems();
	}

	public interface KeywordListener {
		String getKeyword();
	}

	@Override
	public String[] getURLs() {
		// An empty string stands in for the module when no metadata is set; the keyword entry is
		// null before the first switch-in.
		return new String[] {(mMetaInfo == null)?"":mMetaInfo.module, mKeyword};
	}

	@Override
	public void closeLoadingView() {
		LogUtil.e(this, "closeLoadingView", "closeLoadingView");
		super.closeLoadingView();
		// With an empty adapter, the footer's animated indicator is hidden after the base class
		// closes the loading view.
		if (mItemAdapter.getCount() == 0) {
			LogUtil.e(this, "finishLoadingView", "getCount=0");
			mFooterView.hideLoadingView();
			return;
		}
	}

	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T>{
		protected KeywordListener mKeywordListener;

	
		protected Factory(ItemMetaInfo<T> metaInfo, String title, int textId,
				KeywordListener keywordListener) {
			// The base URL uses the keyword at factory creation; pages recompute it later through
			// resetRquestURL.
			super(metaInfo, title, UrlUtil.getKeywordItemListUrl(metaInfo.module,keywordListener.getKeyword()), textId, null);
			mKeywordListener = keywordListener;
		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			KeywordPage<T> keywordPage = new KeywordPage<T>(context);
			keywordPage.setKeywordListener(mKeywordListener);
			keywordPage.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
			return keywordPage;
		}
		
		@Override
		protected Bundle makeArguments(Bundle args) {
			args = super.makeArguments(args);
			// Stores the keyword as read when the arguments are built, under the key "Keyword".
			args.putString("Keyword", mKeywordListener.getKeyword());
			return args;
		}
	
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactory (ItemMetaInfo<T> metaInfo, String title, int textId, KeywordListener keywordListener){
		// With no listener there is no keyword source, so no factory is made and callers receive
		// null.
		if (keywordListener == null) {
			return null;
		}
		return new KeywordPage.Factory<T>(metaInfo, title,  textId, keywordListener);
	}
}
