/*
 * Shows a module's pages in a swipeable pager under a tab bar, with the page list, its names and
 * the title all taken from the ItemMetaInfo passed in the launch intent. Tab taps and swipes are
 * kept in step. onTabSelected moves the pager, and onPageSelected marks the tab, switches the old
 * page out and the new one in, then logs a page event. mOldIndex remembers the last page told its
 * scroll came to rest, so each settle notifies a page at most once. onCreate must build mAdapter
 * before the first notifyCurrentPageScrollIDLE call, since that call reads pages from it.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.util.List;

/**
 * A module's pages (its getPageFactories: e.g. category, new, hot, recommend) under tabs, opened
 * on one of them. Each page loads when the pager settles on it.
 */
public class ContentActivity extends GeneralActivity implements View.OnClickListener,
        NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {

    public static final String TAG = ContentActivity.class.getSimpleName();
    protected static final String KEY_META_INFO = "MetaInfo";
    private static final String KEY_INDEX = "Index";

    protected ItemMetaInfo<?> mMetaInfo;
    private NavBar mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    private List<String> mPageNames;
    /**
     * The selected page. It is set from the clamped launch index and changed only in
     * onPageSelected.
     */
    protected int mPageIndex = 0;
    /**
     * The page last told onScrollIDLE. It starts at -1 so that no real index matches it before the
     * first notification.
     */
    private int mOldIndex = -1;

    /**
     * Opens on the first page, index 0.
     */
    public static void launch(Context context, ItemMetaInfo metaInfo) {
        launch(context, metaInfo, 0);
    }

    /**
     * index: the page shown first, e.g. 2 for the third tab.
     */
    public static void launch(Context context, ItemMetaInfo metaInfo, int index) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(KEY_META_INFO, metaInfo);
        intent.putExtra(KEY_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The meta info is read before setContentView because getTitleText, getPageFactories and
        // getPageNames all read mMetaInfo.
        mMetaInfo = (ItemMetaInfo<?>) getIntent().getSerializableExtra(KEY_META_INFO);
        setContentView(R.layout.content_activity);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getTitleText());

        List<PageWithTabFactory> factories = getPageFactories();
        mPageNames = getPageNames();
        // Clamps the requested index into the page range. With 4 factories, 7 becomes 3 and -2
        // becomes 0. With no factories, min gives -1 and max lifts it to 0.
        mPageIndex = Math.max(0, Math.min(getIntent().getIntExtra(KEY_INDEX, 0), factories.size() - 1));

        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        if (factories.size() > 4) {
            mNavBar.initSecondNavView(4.5f, factories);
        } else {
            mNavBar.initSecondNavView(factories);
        }
        mNavBar.setCurrentTab(mPageIndex);
        mNavBar.setOnTabChangeListener(this);

        mPager = (NavViewPager) findViewById(R.id.pager);
        // ViewPager keeps one page on each side of the current one built and alive.
        mPager.setOffscreenPageLimit(1);
        mAdapter = new NavPagerAdapter(this, factories);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPageIndex);
        // the first page gets no idle state change of the pager
        notifyCurrentPageScrollIDLE(mPageIndex);
    }

    protected CharSequence getTitleText() {
        return getString(mMetaInfo.nameResId);
    }

    protected List<PageWithTabFactory> getPageFactories() {
        return mMetaInfo.getPageFactories(this);
    }

    /**
     * The pages' names for page statistics, in the order of getPageFactories.
     */
    protected List<String> getPageNames() {
        return mMetaInfo.getPageFactoriesIndexNames(this);
    }

    /**
     * Storing the index first keeps onPageScrollStateChanged from notifying the same page again.
     * The adapter may hand back null for a page it has not built, and then nothing is told.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        mOldIndex = index;
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that snaps back still ends in IDLE on the same item. Comparing with mOldIndex
        // drops that case.
        if (state == ViewPager.SCROLL_STATE_IDLE && mOldIndex != mPager.getCurrentItem()) {
            notifyCurrentPageScrollIDLE(mPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The steps run in this order: the old page gets onSwitchOut with the new index, mPageIndex
     * moves, the tab is marked, and the new page gets onSwitchIn with the old index. If index
     * already equals mPageIndex, there is no switch-out and the page is switched in with its own
     * index.
     */
    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        int oldIndex = mPageIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPageIndex = index;
        }
        mNavBar.setCurrentTab(index);
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onSwitchIn(oldIndex);
        }
        // If the names list is missing or too short (3 names, index 4), the event is logged with
        // an empty name.
        String name = mPageNames != null && index < mPageNames.size() ? mPageNames.get(index) : "";
        AnalysisUtil.eventPage(this, TAG, mMetaInfo.module, name);
    }

    @Override
    public void onTabSelected(int index) {
        // Only the pager is moved here. The resulting onPageSelected marks the tab and switches
        // the pages.
        if (mPageIndex != index) {
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        // A double tap on the tabs sends the current page back to its top.
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        }
    }

    @Override
    public String[] getURLs() {
        // The module part is empty when no meta info was read.
        return new String[] { getClass().getSimpleName(), mMetaInfo == null ? "" : mMetaInfo.module };
    }
}
