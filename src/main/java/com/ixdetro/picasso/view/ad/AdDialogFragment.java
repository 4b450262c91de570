/*
 * Shows an ad bundle's apps in a frameless dialog and records the day it was shown. launch stores
 * today's day number, then passes the bundle to the fragment as a serialized argument. needShowAd
 * compares the stored number with today's, so a caller checks it before calling launch.
 * onCreateView rebuilds one row per ad from that argument, and each row passes its position to the
 * click, analytics and show calls.
 */
package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.androidesk.R;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.PrefUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The ad network's app dialog: each app of the bundle with its image, title and text; a tap opens
 * it when installed, else downloads it (AdUtil.adClickAction). Offered once a day.
 */
public class AdDialogFragment extends DialogFragment {

    private static final String TAG = "AdDialogFragment";
    private static final String KEY_BUNDLE = "key_bundle";
    private static final String KEY_SHOWN_DAY = "ad_app_dialog_day";

    /**
     * Whether it was not shown today yet.
     */
    public static boolean needShowAd(Context context) {
        // With nothing stored this compares 0, which no real day number equals, so the first call
        // gives true.
        return PrefUtil.getLong(context, KEY_SHOWN_DAY, 0) != today();
    }

    public static void launch(FragmentActivity activity, AdBundleBean adBundleBean) {
        // The day is stored before the dialog shows, so needShowAd turns false at once. launch
        // itself does not check it, so a second launch the same day still shows.
        PrefUtil.putLong(activity, KEY_SHOWN_DAY, today());
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle bundle = new Bundle();
        // The bundle travels in the arguments so the fragment can rebuild its rows when the system
        // recreates it.
        bundle.putSerializable(KEY_BUNDLE, adBundleBean);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The local day, e.g. 2024032 for 1 February 2024.
     */
    private static long today() {
        Calendar calendar = Calendar.getInstance();
        // The day of year is at most 366, so multiplying the year by 1000 keeps the two parts
        // apart and gives every date its own number.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame and title, so the layout draws everything
        // that shows.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ad_app_dialog, container, false);
        LinearLayout list = (LinearLayout) rootView.findViewById(R.id.ad_app_list);
        // requireArguments throws when the fragment was made without the arguments that launch
        // sets.
        AdBundleBean adBundleBean = (AdBundleBean) requireArguments().getSerializable(KEY_BUNDLE);
        List<AdBean> ads = adBundleBean.getAds();
        // Rows follow the bundle's order, and the index i is the position each ad reports.
        for (int i = 0; i < ads.size(); i++) {
            list.addView(createItem(inflater, list, ads.get(i), i));
        }
        rootView.findViewById(R.id.ad_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    private View createItem(LayoutInflater inflater, LinearLayout list, final AdBean adBean, final int position) {
        View item = inflater.inflate(R.layout.ad_app_dialog_item, list, false);
        GlideUtil.loadImage(getContext(), adBean.getMaterialBean().getImg(), (ImageView) item.findViewById(R.id.ad_app_img));
        ((TextView) item.findViewById(R.id.ad_app_title)).setText(adBean.getTitle());
        ((TextView) item.findViewById(R.id.ad_app_desc)).setText(adBean.getDesc());
        ((TextView) item.findViewById(R.id.ad_app_action)).setText(CtxUtil.isAppInstalled(getContext(), adBean.getPkg())
                ? R.string.transfer_dialog_open : R.string.transfer_dialog_download);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is handed on before dismiss, while getActivity still returns the host.
                AdUtil.adClickAction(getActivity(), adBean, position, TAG);
                dismiss();
            }
        });
        // Shows are reported as each row is built, once per onCreateView, for every ad in the
        // bundle.
        AdUtil.analyticsShow(getActivity(), adBean, position);
        AdUtil.showAd(position, adBean);
        return item;
    }
}
