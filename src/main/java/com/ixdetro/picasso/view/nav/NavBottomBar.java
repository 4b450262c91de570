/*
 * Horizontal bar of six tab views, bound after XML inflation. A tap marks exactly one tab as
 * selected, records which NavType is current and forwards the tap to one listener callback per
 * tab. performClickNav lets other code select a tab as if the user had tapped it. Each tab root
 * holds an icon and a label, filled from resources, or from skin drawables through isValidSkin.
 */
package com.ixdetro.picasso.view.nav;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

public class NavBottomBar extends LinearLayout implements View.OnClickListener {
    private static final String tag = NavBottomBar.class.getSimpleName();

    private View mHomeView;
    private View mPortraitView;
    private View mDiscoverView;
    private View mFourView;
    private View mThreeView;
    private View mPersonView;

    /**
     * Starts as HOME and changes only inside onClick, and only when a listener is set.
     */
    private NavType mCurrentType = NavType.HOME;
    private OnItemClickListener mListener;

    public NavBottomBar(Context context) {
        super(context);
    }

    public NavBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Runs from onFinishInflate because the child tab views exist only after inflation. Each of
     * the six ids must be present in the layout, or the following calls throw a
     * NullPointerException.
     */
    private void initView() {
        mHomeView = findViewById(R.id.nav_home_ll);
        mPortraitView = findViewById(R.id.nav_portrait_ll);
        mDiscoverView = findViewById(R.id.nav_discover_ll);
        mFourView = findViewById(R.id.nav_four_ll);
        mThreeView = findViewById(R.id.nav_three_ll);
        mPersonView = findViewById(R.id.nav_persion_ll);

        // The THREE tab is hidden but still gets a click listener and an icon, so
        // performClickNav(THREE) can still select it.
        mThreeView.setVisibility(GONE);
        mFourView.setVisibility(!TextUtils.equals("", "nearme") ? VISIBLE : GONE);

        mHomeView.setOnClickListener(this);
        mPortraitView.setOnClickListener(this);
        mDiscoverView.setOnClickListener(this);
        mFourView.setOnClickListener(this);
        mThreeView.setOnClickListener(this);
        mPersonView.setOnClickListener(this);

        // Default icons are state-list selectors, so the selected flag that toggleSelected sets
        // changes their appearance.
        initView(mHomeView, R.drawable.selector_nav_home, R.string.home);
        initView(mPortraitView, R.drawable.selector_nav_landscape, R.string.landscape);
        initView(mDiscoverView, R.drawable.selector_nav_discover, R.string.discover);
        initView(mFourView, R.drawable.selector_nav_videowp, R.string.videowallpaper);
        initView(mThreeView, R.drawable.selector_nav_square, R.string.square);
        initView(mPersonView, R.drawable.selector_nav_person, R.string.mine);
    }

    private boolean isValidSkin() {
        if (!SkinManager.isValidSkin()) {
            LogUtil.i(tag, "skin is false");
            return false;
        }

        StateListDrawable home = SkinManager.getHomeDrawable(getContext());
        StateListDrawable portrait = SkinManager.getPortraitDrawable(getContext());
        StateListDrawable discover = SkinManager.getDiscoverDrawable(getContext());
        StateListDrawable composer = SkinManager.getComposerDrawable(getContext());
        StateListDrawable onebuy = SkinManager.getOnebuyDrawable(getContext());
        StateListDrawable person = SkinManager.getPersonDrawable(getContext());

        if (home != null && portrait != null && discover != null && composer != null && onebuy != null && person != null) {
            initView(mHomeView, home, R.string.home);
            initView(mPortraitView, portrait, R.string.portrait);
            initView(mDiscoverView, discover, R.string.discover);
            initView(mFourView, composer, R.string.composer);
            initView(mThreeView, onebuy, R.string.one_buy);
            initView(mPersonView, person, R.string.mine);
            return true;
        } else {
            LogUtil.i(tag, "some drawable is null");
            return false;
        }
    }

    /**
     * Each tab root must contain a tab_icon ImageView and a tab_name TextView; the casts assume
     * those types.
     */
    private void initView(View rootView, int resId, int nameId) {
        ImageView iconIV = (ImageView) rootView.findViewById(R.id.tab_icon);
        TextView nameTV = (TextView) rootView.findViewById(R.id.tab_name);
        iconIV.setImageResource(resId);
        nameTV.setText(nameId);
    }

    private void initView(View rootView, int resId, String name) {
        ImageView iconIV = (ImageView) rootView.findViewById(R.id.tab_icon);
        TextView nameTV = (TextView) rootView.findViewById(R.id.tab_name);
        iconIV.setImageResource(resId);
        nameTV.setText("" + name);
    }

    /**
     * Same as the resource version, but takes an already built StateListDrawable, as the skin
     * drawables are.
     */
    private void initView(View rootView, StateListDrawable drawable, int nameId) {
        ImageView iconIV = (ImageView) rootView.findViewById(R.id.tab_icon);
        TextView nameTV = (TextView) rootView.findViewById(R.id.tab_name);
        iconIV.setImageDrawable(drawable);
        nameTV.setText(nameId);
    }

    /**
     * All six flags are cleared before v is set, so at most one tab shows as selected after each
     * tap.
     */
    private void toggleSelected(View v) {
        mHomeView.setSelected(false);
        mPortraitView.setSelected(false);
        mDiscoverView.setSelected(false);
        mFourView.setSelected(false);
        mThreeView.setSelected(false);
        mPersonView.setSelected(false);
        v.setSelected(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Example: NavBaseFragment's back handling calls this with HOME to return to the home tab. The
     * null checks return quietly if the call comes before inflation has bound the views.
     */
    public void performClickNav(NavType type) {
        if (type == NavType.HOME) {
            if (mHomeView == null) return;
            onClick(mHomeView);
        } else if (type == NavType.PORTRAIT) {

            if (mPortraitView == null) return;
            onClick(mPortraitView);
        } else if (type == NavType.DISCOVER) {
            if (mDiscoverView == null) return;
            onClick(mDiscoverView);
        } else if (type == NavType.FOUR) {
            if (mFourView == null) return;
            onClick(mFourView);
        } else if (type == NavType.THREE) {
            if (mThreeView == null) return;
            onClick(mThreeView);
        } else if (type == NavType.PERSON) {
            if (mPersonView == null) return;
            onClick(mPersonView);
        }
    }

    public NavType currentSelected() {
        return mCurrentType;
    }

    /**
     * Selection is shown before the listener check. With no listener the tab still looks selected,
     * but mCurrentType keeps its old value and nothing is reported. An id matching none of the
     * cases is likewise only marked selected.
     */
    @Override
    public void onClick(View v) {
        toggleSelected(v);
        LogUtil.i(tag, "v = " + v);

        if (mListener == null) return;
        switch (v.getId()) {
            case R.id.nav_home_ll:
                mCurrentType = NavType.HOME;
                mListener.onHomeClick(v);
                break;
            case R.id.nav_portrait_ll:
                mCurrentType = NavType.PORTRAIT;
                mListener.onPortraitClick(v);
                break;
            case R.id.nav_discover_ll:
                mCurrentType = NavType.DISCOVER;
                mListener.onDiscoverClick(v);
                break;
            case R.id.nav_four_ll:
                mCurrentType = NavType.FOUR;
                mListener.onFourClick(v);
                break;
            case R.id.nav_three_ll:
                mCurrentType = NavType.THREE;
                mListener.onThreeClick(v);
                break;
            case R.id.nav_persion_ll:
                mCurrentType = NavType.PERSON;
                mListener.onPersonClick(v);
                break;
        }
    }

    /**
     * Each constant corresponds to one tab view in performClickNav and onClick.
     */
    public enum NavType {
        HOME, PORTRAIT, DISCOVER, FOUR, THREE, PERSON
    }

    /**
     * One callback per tab, each receiving the tapped tab view.
     */
    public interface OnItemClickListener {
        void onHomeClick(View v);

        void onPortraitClick(View v);

        void onDiscoverClick(View v);

        void onFourClick(View v);

        void onThreeClick(View v);

        void onPersonClick(View v);
    }
}
