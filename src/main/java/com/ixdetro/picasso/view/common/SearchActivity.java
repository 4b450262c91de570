/*
 * Lets the user type or pick a keyword and shows its results in a tabbed pager, one page per kind
 * of item. Until the first search, the history list shows keywords read from SearchHistoryManager.
 * search() hides that list and records the keyword. On the first search it builds the tab strip,
 * pager and adapter from one factory list, so tab i and page i match. Later searches notify only
 * the shown page through IKeywordPage, and pages read the keyword back through getKeyword. Tab
 * taps move the pager, and the pager's onPageSelected does all switch bookkeeping, so both paths
 * end in the same place.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search by keyword: the earlier keywords until one is searched, then a result page per kind of
 * item (KeywordPage) under tabs. A new keyword reloads the page shown; the others take it when
 * they are switched to.
 */
public class SearchActivity extends GeneralActivity implements View.OnClickListener, KeywordPage.KeywordListener,
        NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Also the label of the analytics event that search() sends.
     */
    public static final String TAG = SearchActivity.class.getSimpleName();

    private EditText mSearchEt;
    private View mHistoryLayout;
    private View mResultLayout;
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * Backing list of mHistoryAdapter. showHistory refills it in place, so the adapter must keep
     * this same instance.
     */
    private final List<String> mHistoryKeys = new ArrayList<String>();
    private NavBar mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    /**
     * Index of the selected page. It is changed only in onPageSelected. Before the pager exists it
     * gives the tab and page to open on, which is 0.
     */
    private int mPageIndex = 0;
    /**
     * Index last passed to notifyCurrentPageScrollIDLE. It is -1 while no page has been told it is
     * idle.
     */
    private int mOldIndex = -1;
    /**
     * Last trimmed keyword searched, null before the first search. Pages fetch it through
     * getKeyword.
     */
    private String mKeyword;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        findViewById(R.id.search_history_clear).setOnClickListener(this);
        mHistoryLayout = findViewById(R.id.search_history_layout);
        mResultLayout = findViewById(R.id.search_result_layout);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        mPager = (NavViewPager) findViewById(R.id.pager);

        mSearchEt = (EditText) findViewById(R.id.search_et);
        // Only the keyboard's search action submits. Other actions return false, so the editor
        // keeps its default handling.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchEt.getText().toString());
                    return true;
                }
                return false;
            }
        });

        ListView historyList = (ListView) findViewById(R.id.search_history_list);
        mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHistoryKeys);
        historyList.setAdapter(mHistoryAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mHistoryKeys directly, because the adapter shows that list
                // in order.
                search(mHistoryKeys.get(position));
            }
        });
        showHistory();
    }

    private void showHistory() {
        // Clearing first keeps repeated calls, such as after clearing the history, from
        // duplicating rows. Each history entry holds its keyword under "key".
        mHistoryKeys.clear();
        for (HashMap<String, String> entry : SearchHistoryManager.getHistoryData(this)) {
            mHistoryKeys.add(entry.get("key"));
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * The kinds of items searched, one result page each.
     */
    private List<PageWithTabFactory> getPageFactories() {
        // This order fixes the tab and page order. Index 0 is the WpBean page, so with mPageIndex
        // at 0 the results open on it.
        List<ItemMetaInfo<? extends ItemBean>> metaInfos = new ArrayList<ItemMetaInfo<? extends ItemBean>>();
        metaInfos.add(WpBean.getMetaInfo());
        metaInfos.add(PortraitWpBean.getMetaInfo());
        metaInfos.add(LwBean.getMetaInfo());
        metaInfos.add(RtBean.getMetaInfo());
        metaInfos.add(AvatarBean.getMetaInfo());
        metaInfos.add(SlBean.getMetaInfo());
        List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
        for (ItemMetaInfo<? extends ItemBean> metaInfo : metaInfos) {
            // Passing this as the listener lets each page get the current keyword through
            // getKeyword. The tab is named by the kind's nameResId.
            factories.add(KeywordPage.getFactory(metaInfo, null, metaInfo.nameResId, this));
        }
        return factories;
    }

    /**
     * Shows the results of keyword, kept in the search history. Blank keywords are ignored.
     */
    private void search(String keyword) {
        // Trimming comes before the empty check, so "  " becomes "" and returns without touching
        // the history or the screen.
        keyword = keyword.trim();
        if (keyword.length() == 0) {
            return;
        }
        mKeyword = keyword;
        // Writes back the trimmed text, for example a keyword picked from the history, and puts
        // the cursor at its end.
        mSearchEt.setText(keyword);
        mSearchEt.setSelection(keyword.length());
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
        // Recorded on every accepted search. The history list on screen is not refreshed here,
        // because it is hidden just below.
        SearchHistoryManager.addHistoryData(this, keyword);
        AnalysisUtil.event("search", keyword, TAG);
        mHistoryLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);

        // A null adapter marks the first search, so the tabs and pager are set up once. After
        // that, only the current page is told about the new keyword, and the cast requires every
        // page to be an IKeywordPage.
        if (mAdapter == null) {
            List<PageWithTabFactory> factories = getPageFactories();
            // The tabs come from the same factories as the pages, so their indexes line up.
            mNavBar.initSecondNavView(4.5f, factories);
            // The current tab is set before the listener is attached, so this call cannot reach
            // onTabSelected.
            mNavBar.setCurrentTab(mPageIndex);
            mNavBar.setOnTabChangeListener(this);
            // Keeps one page on each side of the shown one alive.
            mPager.setOffscreenPageLimit(1);
            mAdapter = new NavPagerAdapter(this, factories);
            mPager.setAdapter(mAdapter);
            mPager.setOnPageChangeListener(this);
            // The first page is told it is idle directly. This also sets mOldIndex, so the pager's
            // first idle on that same page does not repeat the call.
            notifyCurrentPageScrollIDLE(mPageIndex);
        } else {
            ((IKeywordPage) mAdapter.getPage(mPageIndex)).notifyKeywordChanged();
        }
    }

    @Override
    public String getKeyword() {
        return mKeyword;
    }

    /**
     * Records the index before notifying, so onPageScrollStateChanged can skip repeats. getPage
     * may return null, for example before the page is made, so the null check is needed.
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
        // Notifies only when the pager settles on a page other than the last one notified. A swipe
        // from 0 that settles on 1 notifies page 1. A drag that springs back to 0 notifies
        // nothing.
        if (state == ViewPager.SCROLL_STATE_IDLE && mOldIndex != mPager.getCurrentItem()) {
            notifyCurrentPageScrollIDLE(mPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // The previous selection. It is passed to onSwitchIn even when it equals index, and then
        // no switch-out happens.
        int oldIndex = mPageIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPageIndex = index;
        }
        // Keeps the tab strip in step when the page changed by a swipe.
        mNavBar.setCurrentTab(index);
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onSwitchIn(oldIndex);
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Tapping the current tab does nothing. Otherwise the pager animates over, and its
        // onPageSelected does the switch work.
        if (mPageIndex != index) {
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        // A double tap on the tab strip scrolls the shown page to its top.
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.search_tv:
                search(mSearchEt.getText().toString());
                break;
            case R.id.search_history_clear:
                // The list is reloaded from the manager, so the screen shows what the manager now
                // holds.
                SearchHistoryManager.clearHistoryData(this);
                showHistory();
                break;
            default:
                break;
        }
    }
}
