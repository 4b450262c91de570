/*
 * Collects up to nine local images and a short description for an upload, shown as a three-column
 * grid whose last cell is an "add" tile. Tapping the tile opens a category dialog; its selected()
 * callback launches the local image picker, and onActivityResult feeds the picked beans into
 * addUploadBean, which inserts grid cells and keeps mItems in step. A hierarchy listener on the
 * grid hides the add tile once nine items are shown and brings it back after a delete. The finish
 * button either hands mItems to ImageUploadUtil or returns them as an activity result, depending
 * on mTrusteeship. Each finish() saves the unfinished draft to files or clears it, and initData
 * restores it on the next launch.
 */
package com.ixdetro.picasso.view.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.composer.CPCateChoseDialog.OnSelectedListener;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity.SelectedFilter;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CPCreateActivity extends GeneralActivity implements
		OnHierarchyChangeListener, OnSelectedListener, OnClickListener {
	private static final String TAG = "CPCreateActivity";
	public static final int REQUEST_CODE = 1141;
	public static final int RESULT_SUCCESS_CODE = 1142;
	private static final int MAX_LENGTH_DESC = 30;
	private static final String TRUSTEESHIP_KEY = "trusteeship_key"; 
	public final static String KEY_RESULT_ITEMS = "key_result_items";
	public final static String KEY_RESULT_DESC = "key_result_desc";
	private static final String PATH_ITEM = "path_item";
	private static final String PATH_DESC = "path_desc";
	/**最小宽**/
	private static final int MIN_W = 1920;
	/**最小高**/
	private static final int MIN_H = 1080;
	private View mBackView;
	private GridLayout mContentGl;
	private TextView mUploadNoticeTv;
	private View mFinishView;
	private View mUploadNoticeView;
	private View mUploadNoitceCloseView;
	private ArrayList<UploadBean> mItems = new ArrayList<UploadBean>();
	private static int MAX_CONTENT_COUNT = 9;
	private EditText mEditTextView;
	private View mAddContentView;
	/**
	 * Read from the launching intent in initData and defaults to true, so launch(Activity) without
	 * the flag also takes the direct-upload path.
	 */
	private boolean mTrusteeship = true;
	/**
	 * Set only when the finish button commits the items, so that finish() clears the saved draft
	 * instead of saving it.
	 */
	private boolean mWillUpload;
	
	public static final void launch(Activity activity) {
		Intent intent = new Intent(activity, CPCreateActivity.class);
		activity.startActivity(intent);
	}
	
	public static final void launch(Fragment fragment,boolean trusteeship) { 
		Intent intent = new Intent(fragment.getActivity(), CPCreateActivity.class);
		intent.putExtra(TRUSTEESHIP_KEY, trusteeship);
		fragment.startActivityForResult(intent,REQUEST_CODE);
	}
	
	public static final void launch(Activity activity,boolean trusteeship) { 
		Intent intent = new Intent(activity, CPCreateActivity.class);
		intent.putExtra(TRUSTEESHIP_KEY, trusteeship);
		activity.startActivityForResult(intent,REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because restoring the draft writes into mEditTextView
		// and adds cells to mContentGl.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_create_activity);
		initView();
	    initData();
	}
	
	
	@SuppressWarnings("unchecked")
	private void initData() {
		mTrusteeship = getIntent().getBooleanExtra(TRUSTEESHIP_KEY, true);
		// A file holding anything other than a String or ArrayList, including the null written
		// after an upload, is skipped, so nothing is restored.
		Object desc = FileUtil.unSerializableFromFile(this, PATH_DESC);
		Object items = FileUtil.unSerializableFromFile(this, PATH_ITEM);
		if (desc instanceof String) {
			mEditTextView.setText((String)desc);
		}
		if (items instanceof ArrayList) {
			ArrayList<UploadBean> itemList = (ArrayList<UploadBean>)items;
			Iterator<UploadBean> iterator = itemList.iterator();
			// Drops saved items whose image file was deleted since the draft was saved, so the
			// grid never shows a cell for a missing file.
			while (iterator.hasNext()) {
				UploadBean bean = iterator.next();
				if (!FileUtil.isFileExists(bean.filePath)) {
					iterator.remove();
				}
			}
			addUploadBean(itemList);
		}
	}
	private void initView() {
		mBackView = findViewById(R.id.back_layout);
		mBackView.setOnClickListener(this);
		mFinishView = findViewById(R.id.finish_tv);
		mFinishView.setOnClickListener(this);
		// Stays disabled until onResume finds at least one item; onActivityResult runs before
		// onResume, so freshly picked images enable it.
		mFinishView.setEnabled(false);
		
		
		mUploadNoticeView = findViewById(R.id.upload_rule_desc_rl);
		mUploadNoticeTv = (TextView) findViewById(R.id.upload_rule_desc_tv);
		mUploadNoitceCloseView = findViewById(R.id.upload_rule_desc_close_iv);
		mUploadNoitceCloseView.setOnClickListener(this);
		OnClickListener uploadStatementListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "onClick open web");
				WebActivity.launch(v.getContext(), UrlUtil.getUploadStatementPageUrl());
			}
		};
		String uploadRuleOnline = UmengOnlineUtil.getConfigParam(this, "img_upload_limit_desc");
		LogUtil.i(TAG, "uploadRuleOnline = " + uploadRuleOnline);
		// Online text from the "img_upload_limit_desc" parameter wins; an empty or missing value
		// falls back to the upload_rule resource.
		SpannableString ss = getUploadNoticeClkbleSpan(uploadStatementListener, TextUtils.isEmpty(uploadRuleOnline) ? getResources().getString(R.string.upload_rule) : uploadRuleOnline);
		mUploadNoticeTv.setText(ss);
		// Without LinkMovementMethod the TextView would not send touches to the ClickableSpan, and
		// the statement link would do nothing.
		mUploadNoticeTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		mEditTextView = (EditText) findViewById(R.id.upload_desc_et);
		String descHint = String.format(getResources().getString(R.string.upload_desc), MAX_LENGTH_DESC);
		mEditTextView.setHint(descHint);
		
		mContentGl = (GridLayout) findViewById(R.id.upload_content_gl);
		mContentGl.setColumnCount(3);
		mContentGl.setRowCount(3);
		int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
		mContentGl.setPadding(padding, padding, padding, padding);
		
		if (mAddContentView == null) {
			mAddContentView = createAddView();
		}
		// The add tile is the first child, and every content cell is later inserted in front of
		// it, so it stays last in the grid.
		mContentGl.addView(mAddContentView);
		mContentGl.setOnHierarchyChangeListener(this);
	}
	
	private SpannableString getUploadNoticeClkbleSpan(final OnClickListener clicklistener,String str) {
		SpannableString ss = new SpannableString(str);
		// Only the first occurrence of the link title becomes clickable; if the title is absent,
		// the text is shown with no link.
		int urlTitleStart = str.indexOf(getResources().getString(R.string.upload_notice_url_title));
		if (urlTitleStart < 0) {
			return ss;
		}
		int urlTitleEnd = urlTitleStart + getResources().getString(R.string.upload_notice_url_title).length();
		ClickableSpan clspan =  new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				ds.setColor(getResources().getColor(R.color.text_title));
			}
			@Override
			public void onClick(View widget) {
				LogUtil.i(TAG,"onClick");
				if (clicklistener != null) {
					clicklistener.onClick(widget);
				}
			}
		};
		ss.setSpan(clspan,urlTitleStart,urlTitleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	@Override
	public void selected(CategoryBean bean) {
		LogUtil.i(TAG, "selected bean");
		if (null == bean) {
			return;
		}
		//尺寸限制可在线配置，格式为"宽,高"
		int w = 0;
		int h = 0; 
		String size_limit_online = UmengOnlineUtil.getConfigParam(this, "img_upload_size_limit");
		if (!TextUtils.isEmpty(size_limit_online)) {
			String[] items = size_limit_online.split(",");
			if (items != null && items.length == 2) {
				String widthStr = items[0];
				String heightStr = items[1];
				boolean allDigit = TextUtils.isDigitsOnly(widthStr) && TextUtils.isDigitsOnly(heightStr);
				if (allDigit) {
					try {
						w = Integer.parseInt(widthStr);
						h = Integer.parseInt(heightStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					LogUtil.i(TAG, "online width = " + w + " height = " + h);
				}
			}
		}
		
		if (w <= 0 || h <= 0) {
			w = MIN_W;
			h = MIN_H;
		}
		
		SelectedFilter filter = SelectedFilter.getDefault();
		filter.minHeight = h;
		filter.minWidth = w;
		// Adds the paths from Const.Dir.getLocalWp, plus the external one when storage exists, to
		// the filter's directory list.
		if (filter.dirsFilter != null) {
			filter.dirsFilter.add(Const.Dir.getLocalWp());
			if (DeviceUtil.hasExternalStorage(this)) {
				String externalPath = Const.Dir.getExteranlLocalWp(this);
				if (!TextUtils.isEmpty(externalPath)) {
					filter.dirsFilter.add(externalPath);
				}
			}
		}
		// Passes the remaining capacity, e.g. 9 - 4 = 5 when four images are already in the grid.
		SelectedLocalImageActivity.launch(this, bean, MAX_CONTENT_COUNT - mItems.size(),filter);
	}
	
	public void addUploadBean(ArrayList<UploadBean> beans) {
		LogUtil.i(TAG, "addUploadBean beans size = " + (beans == null ? "null" : beans.size()));
		if (beans == null || beans.isEmpty()) {
			return;
		}
		for (UploadBean bean : beans) {
			// The id is the child count at insertion time, so with two cells plus the add tile the
			// new bean gets "3"; ids are not renumbered after a delete.
			bean.id = mContentGl.getChildCount() + "";
			final View view = addContentView(mContentGl, bean,mContentGl.getChildCount());
			view.findViewById(R.id.upload_delete_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the view triggers onChildViewRemoved, which re-adds the add tile if
					// it was hidden.
					mContentGl.removeView(view);
					mItems.remove(bean);
				}
			});
		}
		// Beans are appended to mItems only after all of their views exist; each delete listener
		// removes its own bean by reference.
		mItems.addAll(beans);
	}
	
	private View createAddView() {
		View view = LayoutInflater.from(this).inflate(R.layout.add_upload_item, null);
		int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
		// Example: a 1080px display with 10px padding gives childW = 1060 / 3 = 353, a width of
		// 333 and a height of 333 plus the cate_name_height dimension. These are the same numbers
		// as content cells, so the tile lines up with them.
		int childW = DeviceUtil.getDisplayW(this) - 2 * padding;
		childW /= mContentGl.getColumnCount();
		int childH = childW + getResources().getDimensionPixelSize(R.dimen.cate_name_height) - 2 * padding;
	
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = childW - 2 * padding;
		params.height = childH;
		params.setMargins(padding, padding, padding, padding);
		view.setLayoutParams(params);
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "onClick mitems size = " + (mItems == null ? "null" : mItems.size()));
				// The dialog reports its choice through selected(), which opens the image picker.
				CPCateChoseDialog.launch(CPCreateActivity.this).setOnSelectedListener(CPCreateActivity.this);
			}
		});
		return view;
	}

	private View addContentView(GridLayout parent,UploadBean bean,int pos) {
		if (null == parent ) {
			return null;
		}
		if (bean == null) {
			return null;
		}
		View view = bean.metaInfo().createItemView(LayoutInflater.from(this), pos, bean);
		// A holder is built and filled at once; it is not kept anywhere, so the cell is drawn only
		// once here.
		bean.metaInfo().createItemViewHolder(view, pos, bean).updateView(this, pos, bean);
		int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
		int childW = DeviceUtil.getDisplayW(this) - 2 * padding;
		childW /= parent.getColumnCount();
		int childH = childW + getResources().getDimensionPixelSize(R.dimen.cate_name_height) - 2 * padding;
	
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = childW - 2 * padding;
		params.height = childH;
		params.setMargins(padding, padding, padding, padding);
		view.setLayoutParams(params);
		//add view before addview
		int addIndex = mContentGl.getChildCount() - 1;
		parent.addView(view, addIndex < 0 ? 0 : addIndex);
		return view;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		LogUtil.i(TAG, "child view added parent = "+parent);
		if (parent.getId() == mContentGl.getId()) {
			int childCount = mContentGl.getChildCount();
			// More than nine children means nine content cells plus the add tile. Example: eight
			// items, then one more gives ten children, and the tile is removed.
			if (childCount > MAX_CONTENT_COUNT) {
				mContentGl.removeView(mAddContentView);
			}
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		LogUtil.i(TAG, "child view remove parent = "+parent);
		if (parent.getId() == mContentGl.getId()) {
			// The tile is re-added only when it is detached and fewer than nine children remain;
			// it is appended, so it becomes last again.
			if (mContentGl.getChildCount() < MAX_CONTENT_COUNT && mAddContentView.getParent() == null) {
				mContentGl.addView(mAddContentView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "onClick");
		int id = v.getId();
		switch (id) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.finish_tv:
			// Stops here when the user is not logged in, leaving the draft and the screen as they
			// are.
			if (!UserUtil.checkIsLogin(this,R.string.upload_not_login)) {
				return;
			}
			String desc = mEditTextView.getText().toString().trim(); //移除前后空格
			if (TextUtils.isEmpty(desc)) {
				desc = "";
			}
			LogUtil.i(TAG, "desc lenght = " + desc.length());
			// An over-long description only shows a toast, and the screen stays open for editing.
			// Example: 31 trimmed characters against the limit of 30.
			if (desc.length() > MAX_LENGTH_DESC) {
				String maxDesc = String.format(getResources().getString(R.string.upload_oo_desc_max), MAX_LENGTH_DESC);
				ToastUtil.showToast(this, maxDesc);
			} else {
				if (mItems == null || mItems.isEmpty()) {
					// With no images there is nothing to upload, so the screen closes and finish()
					// saves the description as a draft.
					finish();
				} else {
					mWillUpload = true;
					if (mTrusteeship) {
						ImageUploadUtil.uploadFile(this, mItems, desc,HomeContentPage.sComposerListener);
					} else {
						Intent intent = new  Intent();
						// mItems goes into the result intent as a list extra, so the caller reads
						// it back under KEY_RESULT_ITEMS.
						intent.putExtra(KEY_RESULT_ITEMS, mItems);
						intent.putExtra(KEY_RESULT_DESC, mEditTextView.getText().toString().trim());
						setResult(RESULT_SUCCESS_CODE,intent);
					}
					// Both branches close the screen, and because mWillUpload is set, finish()
					// clears the saved draft files.
					finish();
				}
			}
			break;
		case R.id.upload_rule_desc_close_iv:
			mUploadNoticeView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		if (requestCode == SelectedLocalImageActivity.REQUEST_CODE) {
			if (resultCode == SelectedLocalImageActivity.RESULT_SUCCESS_CODE) {
				if (data != null) {
					ArrayList<UploadBean> beans = data.getParcelableArrayListExtra(SelectedLocalImageActivity.KEY_SELECTED_ITEMS);
					if (beans != null && !beans.isEmpty()) {
						// The list comes back with Parcelable extras and goes straight into the
						// grid; the picker limits it to the remaining capacity it was given.
						addUploadBean(beans);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The button is only ever enabled here, never disabled, so deleting every item afterwards
		// leaves it enabled.
		if (mItems != null && mItems.size() > 0) {
			if (mFinishView != null) {
				mFinishView.setEnabled(true);
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		InputMethodManager inputMethodManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		 // Hides the keyboard that the description field may still hold open.
		 inputMethodManager.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
		 // Writing null makes the next initData restore nothing; otherwise the trimmed text and
		 // the current list are saved for the next launch.
		 if (mWillUpload) {
			 FileUtil.serializableToFile(this, PATH_DESC,null);
			 FileUtil.serializableToFile(this, PATH_ITEM, null);
		 } else {
			 FileUtil.serializableToFile(this, PATH_DESC,mEditTextView.getText().toString().trim());
			 FileUtil.serializableToFile(this, PATH_ITEM,mItems); 
		 }
	}
}
