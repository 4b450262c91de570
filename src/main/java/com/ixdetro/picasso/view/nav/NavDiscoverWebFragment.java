/*
 * Web-backed discover page with a search box and a search label on top; tapping either one counts
 * an analytics event and opens SearchActivity.
 */
package com.ixdetro.picasso.view.nav;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.util.DeviceUtil;
import com.androidesk.R;

public class NavDiscoverWebFragment extends NavWebFragment implements View.OnClickListener {

    private static final String TAG = "NavDiscoverWebFragment";
    private TextView mSearh_tv;
    private EditText mSearh_et;

    public static NavDiscoverWebFragment instanceFragment(String url) {
        Bundle data = new Bundle();
        data.putString("key_url", url);
        NavDiscoverWebFragment fragment = new NavDiscoverWebFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        mSearh_et = (EditText) v.findViewById(R.id.search_et);
        mSearh_tv = (TextView) v.findViewById(R.id.search_tv);
        // setCompoundDrawables draws using the drawable's bounds, so a 32dp square is set first,
        // converted to pixels for this device.
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.search);
        int searchSize = DeviceUtil.dip2px(getActivity(), 32);
        drawable.setBounds(0, 0, searchSize, searchSize);
        mSearh_et.setCompoundDrawables(drawable, null, null, null);
        mSearh_et.setOnClickListener(this);
        mSearh_tv.setOnClickListener(this);
        super.initView(v);
    }

    /**
     * Both search views share this handler, so the event is counted under one name whichever view
     * is tapped.
     */
    @Override
    public void onClick(View v) {
        PageAnaUtil.handleCount(v.getContext(), "discover_search");
        SearchActivity.launch(v.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        visibleHint(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nav_discover_fragment;
    }
}
