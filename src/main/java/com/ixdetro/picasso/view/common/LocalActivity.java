/*
 * Shows one LocalPage per local kind in a ViewPager, with a row of tabs above it. onCreate builds
 * a factory and a tab for each kind from localKinds, and the pager adapter makes the fragments
 * from those factories and keeps each page it instantiates in mPages by position. mPageIndex
 * follows the shown page, and every edit action (toggle, select all, delete) goes to
 * mPages.get(mPageIndex). Edit mode is held only as the select bar's visibility, and switching
 * pages turns it off before the index moves.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items kept on the device, a page (LocalPage) per kind under tabs, opened on one kind. In
 * edit mode items are selected by tapping, all at once, and deleted together.
 */
public class LocalActivity extends GeneralActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra with the kind to open on, compared against each ItemMetaInfo.type.
     */
    private static final String KEY_TYPE = "Type";

    /**
     * Position in this list is also the tab's index and the pager position.
     */
    private List<FragmentWithTabFactory> mFactories = new ArrayList<FragmentWithTabFactory>();
    /**
     * Filled in instantiateItem, so a position has no entry until the pager has made its page.
     */
    private SparseArray<LocalPage<?>> mPages = new SparseArray<LocalPage<?>>();
    private LinearLayout mTabs;
    private ViewPager mPager;
    private TextView mEditView;
    private View mSelectBar;
    /**
     * The shown pager position: the launched kind at first, then whatever onPageSelected reports.
     */
    private int mPageIndex = 0;

    /**
     * type: the kind shown first (ItemMetaInfo.type).
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, LocalActivity.class);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * The order here gives the order of the tabs and the pages.
     */
    private static List<ItemMetaInfo<? extends EntityItemBean>> localKinds() {
        List<ItemMetaInfo<? extends EntityItemBean>> kinds = new ArrayList<ItemMetaInfo<? extends EntityItemBean>>();
        kinds.add(WpBean.getMetaInfo());
        kinds.add(PortraitWpBean.getMetaInfo());
        kinds.add(LwBean.getMetaInfo());
        kinds.add(RtBean.getMetaInfo());
        kinds.add(AvatarBean.getMetaInfo());
        kinds.add(SlBean.getMetaInfo());
        return kinds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_activity);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.local_select_all).setOnClickListener(this);
        findViewById(R.id.local_delete).setOnClickListener(this);
        mEditView = (TextView) findViewById(R.id.right_op);
        mEditView.setOnClickListener(this);
        mSelectBar = findViewById(R.id.local_select_bar);
        mTabs = (LinearLayout) findViewById(R.id.local_tabs);

        // With no extra, or a type that matches no kind, mPageIndex stays 0 and the first kind is
        // shown.
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        // Each tab takes 1/4.5 of the screen width, e.g. 1080 px gives 240 px tabs, so six tabs
        // run wider than the screen.
        int tabWidth = (int) (DeviceUtil.getDisplayW(this) / 4.5f);
        for (ItemMetaInfo<? extends EntityItemBean> metaInfo : localKinds()) {
            if (metaInfo.type == type) {
                mPageIndex = mFactories.size();
            }
            // Captured before the add, so it equals this kind's position, and the tab's listener
            // moves the pager there.
            final int index = mFactories.size();
            FragmentWithTabFactory factory = LocalPage.getFactory(metaInfo);
            mFactories.add(factory);
            View tab = factory.createTab(this);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mPager is assigned after this loop, but this only runs on a tap, by which
                    // time it is set.
                    mPager.setCurrentItem(index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFactories.get(position).createPage();
            }

            @Override
            public int getCount() {
                return mFactories.size();
            }

            // Keeps the fragment the adapter returns so that edit actions can reach it by
            // position.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                mPages.put(position, (LocalPage<?>) page);
                return page;
            }
        });
        mPager.addOnPageChangeListener(this);
        // A start on position 0 fires no onPageSelected, so the next line marks the tab in every
        // case.
        mPager.setCurrentItem(mPageIndex);
        selectTab(mPageIndex);
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Edit mode has no flag of its own; the select bar's visibility is the state.
     */
    private boolean isSelectMode() {
        return mSelectBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Turns the edit mode of the shown page on or off.
     */
    private void toggleSelectMode() {
        LocalPage<?> page = mPages.get(mPageIndex);
        // Without a page or an adapter, nothing changes, so the bar and the page stay in step.
        if (page == null || page.getAdapter() == null) {
            return;
        }
        page.toggleSelectMode();
        // The bar's state is read before it changes, so selecting is the mode being entered.
        boolean selecting = !isSelectMode();
        mSelectBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
        mEditView.setText(selecting ? R.string.local_edit_done : R.string.local_edit);
    }

    private void deleteSelected() {
        final LocalPage<?> page = mPages.get(mPageIndex);
        // With nothing selected, only a toast appears and no dialog opens.
        if (page.getSelectedSizes() == 0) {
            ToastUtil.showToast(this, R.string.local_select_none);
            return;
        }
        CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(this);
        b.setTitle(R.string.notice);
        b.setMessage(R.string.delete_from_mobile);
        b.setCancelable(true);
        b.setNegativeButtonSelected(true);
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set right before startDelete, so the mode ends once this delete has finished.
                page.setDeleteListener(new LocalPage.DeleteListener() {
                    @Override
                    public void deleteFinish() {
                        // Toggles only when still in edit mode, since toggling when it is already
                        // off would turn it back on.
                        if (isSelectMode()) {
                            toggleSelectMode();
                        }
                    }
                });
                page.startDelete();
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.right_op:
                toggleSelectMode();
                break;
            case R.id.local_select_all:
                LocalPage<?> page = mPages.get(mPageIndex);
                // Selects all unless every item is already selected, then clears them: 3 of 5
                // selected gives selectAll(true), and 5 of 5 gives selectAll(false).
                page.selectAll(page.getSelectedSizes() < page.getItemCount());
                break;
            case R.id.local_delete:
                deleteSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving a page ends its edit mode.
     */
    @Override
    public void onPageSelected(int position) {
        // Runs while mPageIndex still points at the page being left, so that page's edit mode is
        // the one ended.
        if (isSelectMode()) {
            toggleSelectMode();
        }
        mPageIndex = position;
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
