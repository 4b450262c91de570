/*
 * The tab strip and the pager are built from the same factory list, so tab i and page i always
 * match. A tab tap reaches onTabSelected, which moves the pager. The pager's onPageSelected then
 * moves the tab, tells the old page onSwitchOut and the new one onSwitchIn, and records a page
 * visit. mPageIndex follows the selected page, while mOldIndex follows the last page told
 * onScrollIDLE, so a page loads when the pager settles on it.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab of paged lists under a tab strip and a search bar that slides away while a list is
 * dragged (MainLayout): the home (hot wallpapers, then the wallpaper pages), the portrait
 * wallpapers or the video wallpapers. The first page is the module's home page list.
 */
public class MainFragment extends NavBaseFragment implements NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Kinds passed to instanceFragment; any other value falls to the home pages in getFactories.
     */
    public static final int KIND_HOME = 0;
    public static final int KIND_PORTRAIT = 1;
    public static final int KIND_VIDEO_WP = 2;
    private static final String KEY_KIND = "key_kind";

    private NavBar mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    /**
     * Index of the page last passed to onPageSelected; it starts at 0, so the first page and tab
     * show first.
     */
    private int mPageIndex = 0;
    /**
     * Kept apart from mPageIndex so onScrollIDLE fires once per settle on a different page, not on
     * every idle state.
     */
    private int mOldIndex = 0;

    /**
     * The kind travels in the arguments so a fragment the system recreates gets it back;
     * getFactories reads it.
     */
    public static MainFragment instanceFragment(int kind) {
        Bundle args = new Bundle();
        args.putInt(KEY_KIND, kind);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The one of these tabs shown in activity, or null.
     */
    public static MainFragment getInstance(FragmentActivity activity) {
        // Returns the first visible MainFragment in the manager's list; hidden tabs of other kinds
        // are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && fragment.isVisible()) {
                return (MainFragment) fragment;
            }
        }
        return null;
    }

    private List<PageWithTabFactory> getFactories(Context context) {
        List<PageWithTabFactory> pages = new ArrayList<PageWithTabFactory>();
        // Needs the arguments set by instanceFragment.
        switch (getArguments().getInt(KEY_KIND)) {
            case KIND_PORTRAIT:
                pages.add(HomeContentPage.getFactoryPortraitWp(PortraitWpBean.getMetaInfo()));
                pages.addAll(PortraitWpBean.getMetaInfo().getPageFactories(context));
                break;
            case KIND_VIDEO_WP:
                pages.add(HomeContentPage.getFactoryVideoWp(VwBean.getMetaInfo()));
                pages.addAll(VwBean.getMetaInfo().getPageFactories(context));
                break;
            default:
                // The category page comes second: the home's category "more" scrolls to page 1.
                pages.add(HomeContentPage.getFactory(WpBean.getMetaInfo()));
                pages.addAll(WpBean.getMetaInfo().getPageFactories(context));
                break;
        }
        return pages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        view.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launch(v.getContext());
            }
        });
        List<PageWithTabFactory> pages = getFactories(getActivity());
        mNavBar = (NavBar) view.findViewById(R.id.nav_bar);
        // With more than four pages each tab is a 4.5th of the screen, so the strip scrolls and
        // half a tab shows there is more; e.g. a 1080-pixel screen gives 240-pixel tabs.
        if (pages.size() > 4) {
            mNavBar.initSecondNavView(4.5f, pages);
        } else {
            mNavBar.initSecondNavView(pages);
        }
        // mPageIndex outlives a destroyed view while the fragment lives, so a rebuilt strip and
        // pager reopen on the last page.
        mNavBar.setCurrentTab(mPageIndex);
        mNavBar.setOnTabChangeListener(this);

        mPager = (NavViewPager) view.findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(1);
        mAdapter = new NavPagerAdapter(getActivity(), pages);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPageIndex);
        mAdapter.notifyDataSetChanged();
        // The first page gets no idle scroll state, so it is told once here to load.
        notifyPageScrollIDLE(mPageIndex);
        return view;
    }

    private void notifyPageScrollIDLE(int index) {
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    /**
     * The page shown, or null before the view exists.
     */
    public INavPage getCurrentPage() {
        // Both are null before onCreateView, so refreshData and onTabDoubleTap get null instead of
        // failing.
        if (mAdapter == null || mPager == null) {
            return null;
        }
        return mAdapter.getPage(mPager.getCurrentItem());
    }

    @Override
    public NavPagerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public NavViewPager getViewPager() {
        return mPager;
    }

    /**
     * The bottom tab was tapped again: the page shown reloads.
     */
    @Override
    public void refreshData() {
        INavPage page = getCurrentPage();
        // Pages that cannot reload ignore the tap.
        if (page instanceof IRefreshPage) {
            ((IRefreshPage) page).refreshData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a settled pager counts. E.g. dragging from page 0 to page 2 tells page 2 once,
        // while a drag that springs back to the same page tells no one.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = mPager.getCurrentItem();
            if (mOldIndex != index) {
                mOldIndex = index;
                notifyPageScrollIDLE(index);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        int oldIndex = mPageIndex;
        // Reselecting the same index skips onSwitchOut, but still calls onSwitchIn with from equal
        // to index and still records a visit.
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPageIndex = index;
        }
        // Keeps the strip in step when the page was changed by swiping rather than by a tab tap.
        mNavBar.setCurrentTab(index);
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onSwitchIn(oldIndex);
            AnalysisUtil.eventPage(getActivity(), page.getURLs());
        }
    }

    @Override
    public void onTabSelected(int index) {
        // NavBar has already selected the tab; the pager's onPageSelected then updates mPageIndex
        // and the pages.
        if (mPageIndex != index) {
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        // A double tap before the view exists does nothing, because getCurrentPage returns null.
        INavPage page = getCurrentPage();
        if (page != null) {
            page.onScrollTop();
        }
    }

    /**
     * A back press on the home screen, for a listener HomeActivity holds.
     */
    public interface onBackHomePageListener {
        void onBack();
    }
}
