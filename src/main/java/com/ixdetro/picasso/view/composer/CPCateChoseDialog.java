/*
 * Loads the category list from the server each time the dialog's view is made, and keeps two lists
 * in step: mCategories holds the beans and mAdapter holds only their names, filled in the same
 * order, so a row's position indexes its bean. The caller shows the dialog through launch and then
 * sets the listener on the returned dialog. A tap hands the bean at the tapped position to the
 * listener and closes the dialog. A failed request shows a toast and closes the dialog, but only
 * while the dialog is still attached.
 */
package com.ixdetro.picasso.view.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Asks which wallpaper category an upload goes to: the server's categories as a list, a tap
 * hands the chosen one to the listener and closes the dialog.
 */
public class CPCateChoseDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "CPCateChoseDialog";

	public interface OnSelectedListener {
		void selected(CategoryBean bean);
	}

	private OnSelectedListener mListener;
	/**
	 * Same order as the adapter's rows, and the only source of the bean a tap picks.
	 */
	private final List<CategoryBean> mCategories = new ArrayList<CategoryBean>();
	private ArrayAdapter<String> mAdapter;

	/**
	 * Shows the dialog over the activity; set its listener on the result.
	 */
	public static CPCateChoseDialog launch(FragmentActivity activity) {
		CPCateChoseDialog dialog = new CPCateChoseDialog();
		dialog.show(activity.getSupportFragmentManager(), TAG);
		return dialog;
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the view is made, so the dialog opens without a title bar; 0
		// keeps the default theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cp_cate_chose_dialog, container, false);
		ListView list = (ListView) view.findViewById(R.id.cp_cate_list);
		mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		requestCategories();
		return view;
	}

	private void requestCategories() {
		// The address is the wallpaper module's item list address with "/category" added;
		// parseResponse turns the raw JSON into beans before onSuccess receives them.
		HttpClientSingleton.getInstance().get(getContext(), UrlUtil.getItemListUrl(WpBean.getMetaInfo().module) + "/category",
				new JsonHttpResponseHandler<List<CategoryBean>>() {
					@Override
					protected List<CategoryBean> parseResponse(String rawJsonData) throws Throwable {
						return CategoryBean.getMetaInfo().getItemListFromJson(rawJsonData);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CategoryBean> response) {
						// Both lists are cleared and refilled from the same response in the same
						// order, so row n always names the bean at index n.
						mCategories.clear();
						mCategories.addAll(response);
						mAdapter.clear();
						for (CategoryBean category : response) {
							mAdapter.add(category.name);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CategoryBean> errorResponse) {
						// Once the dialog is no longer attached, there is no context to toast with
						// and nothing to dismiss.
						if (isAdded()) {
							ToastUtil.showToast(getContext(), R.string.op_failed);
							dismissAllowingStateLoss();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.selected(mCategories.get(position));
		}
		// Closes even without a listener; the state-loss variant avoids an exception when this
		// runs after the activity's state was saved.
		dismissAllowingStateLoss();
	}
}
