/*
 * Shows a list of locally stored items of one kind, described by an ItemMetaInfo, and lets the
 * user open them, select them in bulk, or delete them. newPage stores the meta info in the
 * fragment arguments, onCreate reads it back, and onCreateView binds the views before asking the
 * meta info to load items. When loading finishes, mItems is refilled and the adapter is built or
 * refreshed. Clicks either toggle selection or go to the meta info, and a long press deletes one
 * item after confirmation. mItems is shared with the adapter, and mSelectedItems is kept in step
 * with each item's isSelected flag, so any code that edits one must edit the other.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.androidesk.R;

import java.util.ArrayList;

/**
 * Receives its own grid clicks and long clicks, because initAdapter registers this page as both
 * listeners on the adapter.
 */
public class LocalPage<T extends EntityItemBean> extends GeneralFragment implements
		BaseGridListViewAdapter.GridItemClickListener, BaseGridListViewAdapter.GridItemLongClickListener {
	private static final String TAG = LocalPage.class.getSimpleName();
	/**
	 * Null until the first load finishes, so toggleSelectMode, checkItemsCount and selectAll rely
	 * on that load having run.
	 */
	private LocalItemListAdapter<T> mAdapter;
	/**
	 * Items marked for deletion; toggleData, selectAll and clearSelectedItems change this list
	 * together with each item's isSelected flag, and deletes pass it to deleteLocalItems.
	 */
	private ArrayList<T> mSelectedItems;
	private DeleteListener mDeleteListener;
	protected InnerListView mListView;
	/**
	 * Null until the first load finishes; after that the same list object is refilled and shared
	 * with the adapter.
	 */
	protected ArrayList<T> mItems;
	protected ItemMetaInfo<T> mMetaInfo;
	private ImageView mNothingView;
	private View mThirdLwLayout; // 点击三方动态壁纸的布局
	private TextView mThirdLw; // 三方动态壁纸布局里的按钮
	private View mLoadingView; // 加载界面效果

	public interface LoadItemListener<T> {
		void startLoadItems();

		void finishLoadItems(ArrayList<T> items);
	}

	public interface SingleDeleteListener {

		void deleteFinish(int position);
	}

	public interface DeleteListener {

		void deleteFinish();
	}

	/**
	 * The default single-delete listener only logs the position it is given.
	 */
	private SingleDeleteListener mSingleDeleteListener = new SingleDeleteListener() {

		@Override
		public void deleteFinish(int position) {
			LogUtil.i(TAG, "deleteFinish position = " + position);
		}
	};

	/**
	 * Each toggle copies this flag into mMetaInfo.isSelectedMode, and the same meta info is handed
	 * to the adapter.
	 */
	protected boolean mSelectMode = false;

	/**
	 * The returned factory's instancePage calls newPage, so every page it creates receives the
	 * meta info through its arguments.
	 */
	public static <T extends EntityItemBean> Factory<T> getFactory(final ItemMetaInfo<T> metaInfo) {
		return new Factory<T>(metaInfo) {
			@Override
			public Fragment instancePage(ItemMetaInfo<T> metaInfo) {
				return newPage(metaInfo);
			}
		};
	}

	/**
	 * The tab is inflated with no parent, so the caller attaches it; bgId becomes the selection
	 * indicator's background, and colorId must name a color state list resource.
	 */
	public static View newTab(Context context, int nameId, int bgId, int colorId) {
		View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
		TextView nameView = (TextView) tab.findViewById(R.id.tab_name);
		View selectView = tab.findViewById(R.id.tab_selected_v);
		selectView.setBackgroundResource(bgId);
		nameView.setText(nameId);
		nameView.setTextColor(context.getResources().getColorStateList(colorId));
		return tab;
	}

	/**
	 * The meta info travels as a Serializable argument under the key MetaInfo, and onCreate reads
	 * it back with that same key.
	 */
	public static <T extends EntityItemBean> Fragment newPage(ItemMetaInfo<T> metaInfo) {
		LocalPage<T> page = new LocalPage<T>();
		Bundle args = new Bundle();
		args.putSerializable("MetaInfo", metaInfo);
		page.setArguments(args);
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedItems = new ArrayList<T>();
		// This works only for pages built through newPage, since the arguments are set only there.
		mMetaInfo = (ItemMetaInfo<T>) getArguments().getSerializable("MetaInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(viewLayout(), container, false);
		mListView = (InnerListView) view.findViewById(R.id.list);
		try {
			// On API 11 and up, touch splitting is turned off so separate fingers cannot press two
			// grid items at once; any failure here is only logged.
			if (VerUtil.sdkSupport(Build.VERSION_CODES.HONEYCOMB))
				mListView.setMotionEventSplittingEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNothingView = (ImageView) view.findViewById(R.id.nothing);
		mThirdLwLayout = view.findViewById(R.id.third_lw_layout);
		mThirdLw = (TextView) view.findViewById(R.id.third_lw_textview);
		mLoadingView = view.findViewById(R.id.loading_layout);
		LogUtil.i(TAG, "on Create View mListView = " + mListView);
		// initView runs before initData, so subclasses can prepare views before loading starts.
		initView(view);
		initData();
		return view;
	}

	/**
	 * An overriding layout must still contain the list, nothing, third_lw_layout,
	 * third_lw_textview and loading_layout ids, because onCreateView looks all of them up.
	 */
	protected int viewLayout() {
		return R.layout.local_page;
	}

	public ItemMetaInfo<T> getMetaInfo() {
		return mMetaInfo;
	}

	public LocalItemListAdapter<T> getAdapter() {
		return mAdapter;
	}

	/**
	 * When there are no items the empty image is shown; if loading that drawable throws or runs
	 * out of memory, the image is cleared and a toast is shown instead.
	 */
	protected void showNothingTip() {
		if ((mItems == null) || (mItems.size() == 0)) {
			mNothingView.setVisibility(View.VISIBLE);
			try {
				mNothingView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.local_nothing));
			} catch (Exception e) {
				e.printStackTrace();
				mNothingView.setImageDrawable(null);
				ToastUtil.showToast(getActivity(), R.string.local_no_content);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				mNothingView.setImageDrawable(null);
				ToastUtil.showToast(getActivity(), R.string.local_no_content);
			}
		} else {
			hideNothingTip();
		}
	}

	protected void hideNothingTip() {
		mNothingView.setVisibility(View.GONE);
		// Clearing the drawable drops the reference to the image while the view is hidden.
		mNothingView.setImageDrawable(null);
	}

	protected void initView(View view) {
	}

	public SingleDeleteListener getSingleDeleteListener() {
		return mSingleDeleteListener;
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}

	/**
	 * Turning select mode on or off always clears the selection. For example, leaving select mode
	 * with three items selected ends with none selected and every flag false.
	 */
	public void toggleSelectMode() {
		mSelectMode = !mSelectMode;
		mMetaInfo.isSelectedMode = mSelectMode;
		clearSelectedItems();
		mAdapter.notifyDataSetChanged();
		checkItemsCount();
	}

	public void checkItemsCount() {
		// This can only show the empty tip; it never hides it.
		if (mAdapter.getCount() <= 0) {
			showNothingTip();
		}
	}

	public int getSelectedSizes() {
		return mSelectedItems.size();
	}

	public int getItemCount() {
		if (mItems == null) {
			return 0;
		}
		return mItems.size();
	}

	/**
	 * Positions past the end are ignored. The flag and the list change together: tapping an
	 * unselected item at position 2 sets its flag and appends it, and tapping it again clears the
	 * flag and removes it.
	 */
	protected void toggleData(int position) {
		if (mItems == null || mItems.isEmpty() || position >= mItems.size()) {
			return;
		}
		if (mItems.get(position).isSelected) {
			mItems.get(position).isSelected = false;
			mSelectedItems.remove(mItems.get(position));
		} else {
			mItems.get(position).isSelected = true;
			mSelectedItems.add(mItems.get(position));
		}
	}

	public void clearSelectedItems() {
		// Removing the list from itself empties it; the item flags are then reset to match.
		mSelectedItems.removeAll(mSelectedItems);
		if (mItems == null) {
			return;
		}
		LogUtil.i(TAG, "start clear delete beans " + mItems.size());
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).isSelected = false;
		}
		LogUtil.i(TAG, "clear delete beans end " + mItems.size());
		LogUtil.i(TAG, "deletes size === " + mSelectedItems.size());
	}

	/**
	 * Every flag is set to isSelectAll, then the selection is either replaced by all items or
	 * emptied, and the grid is redrawn.
	 */
	public void selectAll(boolean isSelectAll) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).isSelected = isSelectAll;
		}
		if (isSelectAll) {
			mSelectedItems.removeAll(mSelectedItems);
			mSelectedItems.addAll(mItems);
		} else {
			mSelectedItems.removeAll(mSelectedItems);
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void initData() {
		// The meta info performs the load and reports back through this listener: startLoadItems
		// shows the loading view, and finishLoadItems delivers the results.
		mMetaInfo.loadLocalItems(getActivity(), new LoadItemListener<T>() {
			@Override
			public void startLoadItems() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void finishLoadItems(ArrayList<T> items) {
				// If the fragment is no longer attached when loading completes, the result is
				// dropped and the views are left untouched.
				if (LocalPage.this.getActivity() == null) {
					LogUtil.i(TAG, "finishLoadItems getActivity() = " + LocalPage.this.getActivity());
					return;
				}
				mLoadingView.setVisibility(View.GONE);
				if (null == mItems) {
					mItems = new ArrayList<T>();
				}
				// The list is refilled, not appended to: a recreated view loads all items again.
				mItems.clear();
				mItems.addAll(items);
				showNothingTip();
				// The tip is updated first, then the adapter is created or notified for the
				// refilled list.
				initAdapter();
			}
		});
	}

	protected void initAdapter() {
		// A recreated view has a new list that has no adapter yet.
		if (mAdapter != null && mListView.getAdapter() != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			// this type shows the third-party live wallpaper entry below the list
			if (mMetaInfo.type == 2) {
				mThirdLwLayout.setVisibility(View.VISIBLE);
				// Adds a blank footer as tall as the entry layout, in the content background
				// color, so the list ends with that much empty space.
				View divider = new View(getActivity());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						mThirdLwLayout.getLayoutParams().height);
				divider.setLayoutParams(lp);
				divider.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_content));
				mListView.addFooterView(divider);
				mThirdLw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LwThirdLocalActivity.launch(getActivity());
					}
				});
			}
			// The adapter keeps this same mItems list. Later loads only refill it and notify,
			// so mItems must never be reassigned once the adapter exists.
			mAdapter = new LocalItemListAdapter<T>(getActivity(), mMetaInfo, mItems);
			mAdapter.setOnGridClickListener(this);
			mAdapter.setOnGridLongClickListener(this);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Deletes the current selection through the meta info and reports to the listener given to
	 * setDeleteListener.
	 */
	public void startDelete() {
		mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, mDeleteListener);
	}

	@Override
	public void onGridItemClicked(View gridItem, int position, long adapterId) {
		// Positions at or beyond the end of mItems are ignored.
		if (position >= mItems.size()) {
			return;
		}
		if (mSelectMode) {
			toggleData(position);
			// In select mode only the tapped cell's cover overlay is updated, instead of redrawing
			// the whole grid.
			gridItem.findViewById(R.id.cover).setVisibility(mItems.get(position).isSelected ? View.VISIBLE : View.GONE);
		} else {
			// Outside select mode the meta info handles the click with the full item list, and the
			// adapter is notified afterwards.
			mMetaInfo.onLocalItemClicked(this, gridItem, position, mItems);
			mAdapter.notifyDataSetChanged();
		}
		LogUtil.i(TAG, "On Click --- " + position + " mSelectMode = " + mSelectMode);
	}

	@Override
	public void onGridItemLongClicked(View view, final int position, long adapterId) {
		// A long press does nothing in select mode; otherwise it asks for confirmation before
		// deleting the single pressed item.
		if (mSelectMode) {
			return;
		}
		CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(getActivity());
		b.setTitle(R.string.notice);
		b.setMessage(R.string.delete_from_mobile);
		b.setCancelable(true);
		b.setNegativeButtonSelected(true);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					if (mItems.isEmpty()) {
						mAdapter.notifyDataSetChanged();
						showNothingTip();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (position >= mItems.size()) {
					return;
				}
				// The pressed item goes through the same path as a bulk delete: it is added to the
				// selection and passed to deleteLocalItems, and when deletion finishes the grid is
				// redrawn and the empty tip is checked.
				mSelectedItems.add(mItems.get(position));
				mMetaInfo.deleteLocalItems(getActivity(), mItems, mSelectedItems, new DeleteListener() {
					@Override
					public void deleteFinish() {
						mAdapter.notifyDataSetChanged();
						showNothingTip();
					}
				});
			}
		});
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.show();
		LogUtil.i(TAG, "On long Click --- " + position);
	}

	@Override
	public String[] getURLs() {
		// Returns the meta info's module name, or an empty string when there is no meta info,
		// followed by this class's simple name.
		return new String[] { mMetaInfo == null ? "" : mMetaInfo.module, TAG };
	}

	public void scrollTop() {
		LogUtil.i(this, "scrollTop");
		mListView.smoothScrollToPosition(0);
	}

	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	/**
	 * Binds one meta info to both tab creation and page creation; subclasses decide how a page is
	 * instantiated.
	 */
	public static abstract class Factory<T extends EntityItemBean> extends FragmentWithTabFactory {
		protected ItemMetaInfo<T> mMetaInfo;

		protected Factory(ItemMetaInfo<T> metaInfo) {
			this.mMetaInfo = metaInfo;
		}

		protected int getTabNameResId() {
			return mMetaInfo.nameResId;
		}

		protected int getTabBgResId() {
			// Zero means no resource was set, so the default tab background is used;
			// getTabColorResId below handles a zero color the same way.
			return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
		}

		protected int getTabColorResId() {
			return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
		}

		@Override
		public Fragment createPage() {
			return instancePage(mMetaInfo);
		}

		public abstract Fragment instancePage(ItemMetaInfo<T> metaInfo);

		@Override
		public View createTab(Context context) {
			return LocalPage.newTab(context, getTabNameResId(), getTabBgResId(), getTabColorResId());
		}
	}
}
