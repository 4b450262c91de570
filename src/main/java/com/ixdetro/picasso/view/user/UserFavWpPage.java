/*
 * Lists the logged-in user's favourites of one module and lets a long press remove one. The
 * Factory carries the user's id into the page's argument Bundle, initParams reads it back, and
 * removeFav builds the delete URL from it. Only once the server answers that the item is no longer
 * favoured does it leave the local list and the adapter refresh.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The logged-in user's own favourites of a module: a long press on an item offers to remove it
 * from the favourites, and it leaves the list once the server has removed it.
 */
public class UserFavWpPage<T extends ItemBean> extends ContentPage<T> implements
		BaseGridListViewAdapter.GridItemLongClickListener {

	/**
	 * Bundle key shared by Factory.makeArguments and initParams.
	 */
	private static final String KEY_USER_ID = "UserId";

	private String mUserId;

	public UserFavWpPage(Context context) {
		super(context);
	}

	public UserFavWpPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * user's favourites of metaInfo's module from url, the tab named after the module.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String url,
			UserBean user, boolean showBigCate) {
		return new Factory<T>(metaInfo, url, user, showBigCate);
	}

	@Override
	protected void initParams(Bundle args) {
		// Stored before the base class reads its own arguments.
		mUserId = args.getString(KEY_USER_ID);
		super.initParams(args);
	}

	@Override
	protected void initAdapter(List<T> items) {
		super.initAdapter(items);
		// The adapter exists only after super.initAdapter, so the listener is set after it.
		mItemAdapter.setOnGridLongClickListener(this);
	}

	@Override
	public void onGridItemLongClicked(View gridItem, final int position, long id) {
		// Positions past the list (e.g. 20 with 20 items), ads and items of another resource type
		// get no dialog.
		if (position >= mItems.size() || mItems.get(position).isAdBean
				|| mItems.get(position).resType != mMetaInfo.type) {
			return;
		}
		// The item itself is kept, not its position, so the right one leaves the list even if the
		// list shifts while the dialog is open.
		final T item = mItems.get(position);
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
		builder.setMessage(R.string.user_fav_remove_confirm);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				removeFav(item);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void removeFav(final T item) {
		// The favourite's own URL is the user's favourites URL of the module followed by "/" and
		// the item's id.
		String url = UrlUtil.getFavBeanUrl(mMetaInfo.module, mUserId) + "/" + item.id;
		HttpClientSingleton.getInstance().delete(url, new JsonHttpResponseHandler<Boolean>() {
			@Override
			protected Boolean parseResponse(String rawJsonData) throws Throwable {
				// res.isfavor tells whether the item is still favoured after the delete.
				return new JSONObject(rawJsonData).getJSONObject("res").getBoolean("isfavor");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Boolean isFav) {
				// true: the server kept the favourite, so the list is left as it is.
				if (isFav) {
					ToastUtil.showToast(getContext(), R.string.op_failed);
					return;
				}
				mItems.remove(item);
				mItemAdapter.notifyDataSetChanged();
				ToastUtil.showToast(getContext(), R.string.wp_header_fav_cancel);
				// Removing the last favourite shows the page's empty state.
				if (mItems.isEmpty()) {
					handleEmptyResult();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Boolean isFav) {
				ToastUtil.showToast(getContext(), R.string.op_failed);
			}
		});
	}

	private static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {

		/**
		 * Copied from the user when the factory is made; each page it makes gets it through
		 * makeArguments.
		 */
		private final String mUserId;

		Factory(ItemMetaInfo<T> metaInfo, String url, UserBean user, boolean showBigCate) {
			// The tab is named by the module's nameResId.
			super(metaInfo, url, PAGE_SIZE, "new", showBigCate, false, null, metaInfo.nameResId);
			mUserId = user.id;
		}

		@Override
		protected ItemListView<T> makePage(Context context) {
			return new UserFavWpPage<T>(context);
		}

		@Override
		protected Bundle makeArguments(Bundle args) {
			args = super.makeArguments(args);
			args.putString(KEY_USER_ID, mUserId);
			return args;
		}
	}
}
