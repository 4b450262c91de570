/*
 * Shows one user's favourites as a row of tabs over a swipeable pager, one page per content type.
 * Each page is built from a factory with that type's favourites URL for the shown user's id. When
 * that user is the signed-in one (ids equal ignoring case), the wallpaper and portrait pages use
 * their user-specific factories, and otherwise they use generic ContentPage factories. Tabs and
 * pager stay in step: a tab tap moves the pager, and a page selection updates the tab and sends
 * onSwitchOut/onSwitchIn to the pages. When scrolling settles on a new page, that page is told it
 * is idle. mPrimaryIndex holds the page currently shown.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.model.adapter.common.UserFavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.FavAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.user.portrait.UserFavPortraitWpPage;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

public class UserFavHomeActivity extends GeneralActivity implements View.OnClickListener, NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {
    public static final String TAG = UserFavHomeActivity.class.getSimpleName();

    /**
     * Keys inside the bundle stored under the "key" extra; launch and onCreate must use the same
     * ones.
     */
    private static final String KEY_USER = "user";

    private static final String NAV_TYPE_KEY = "nav_type_key";

    /**
     * -1 until initIndex runs, then the starting page from navType, and after that kept current by
     * onPageSelected.
     */
    private int mPrimaryIndex = -1;

    private UserBean mUserBean;
    private NavBar mNavBar;
    private NavViewPager mPager;
    private UserFavPagerAdapter mAdapter;

    /**
     * Defaults to navType 1, which opens page 0, the wallpaper favourites.
     */
    public static void launch(Context context, UserBean user) {
        launch(context, user, 1);
    }

    /**
     * The user is put into a nested bundle as a Serializable, and onCreate reads it back from
     * there.
     */
    public static void launch(Context context, UserBean user, int navType) {
        Intent intent = new Intent(context, UserFavHomeActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER, user);
        args.putInt(NAV_TYPE_KEY, navType);
        intent.putExtra("key", args);
        context.startActivity(intent);
    }

    private View mBackView;
    private TextView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user and navType are read from the launch bundle before super.onCreate; mUserBean.id
        // then goes into every favourites URL.
        Bundle b = getIntent().getBundleExtra("key");
        mUserBean = (UserBean) b.get(KEY_USER);
        int navType = b.getInt(NAV_TYPE_KEY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fav_home);
        initIndex(navType);
        pageFactories = new ArrayList<PageWithTabFactory>();
        // Only the first two pages depend on whether the shown user is the signed-in one.
        if (UserUtil.getInstance() != null && mUserBean.id.equalsIgnoreCase(UserUtil.getInstance().getUid())) {
            pageFactories.add(UserFavWpPage.getFactoryForUserFavList(WpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUserBean.id), mUserBean, false));
            pageFactories.add(UserFavPortraitWpPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUserBean.id), mUserBean, false));
        } else {
            pageFactories.add(ContentPage.getFactoryForUserFavList(WpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUserBean.id), false, false));
            pageFactories.add(ContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUserBean.id), false, false));
        }
        // The final order is wallpaper, portrait, live wallpaper, ringtone, album, screen locker,
        // giving page indexes 0 to 5, which initIndex maps navType onto.
        pageFactories.add(ContentPage.getFactoryForUserFavList(LwBean.getMetaInfo(), UrlUtil.getFavBeanUrl(LwBean.getMetaInfo().module, mUserBean.id), false));
        pageFactories.add(ContentPage.getFactoryForUserFavList(RtBean.getMetaInfo(), UrlUtil.getFavBeanUrl(RtBean.getMetaInfo().module, mUserBean.id), false));
        pageFactories.add(FavAlbumContentPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, mUserBean.id), false));
        pageFactories.add(ContentPage.getFactoryForUserFavList(SlBean.getMetaInfo(), UrlUtil.getFavBeanUrl(SlBean.getMetaInfo().module, mUserBean.id), false));
        initView();

        manualAnalysisPage();
    }

    /**
     * 根据传入的导航类型获取主页面显示的viewpager位置;
     */
    private void initIndex(int navType) {
        // For example navType 7 gives index 4, the album page, and an unlisted value such as 5
        // falls back to 0; no navType maps to index 5.
        switch (navType) {
            case 1:
                mPrimaryIndex = 0;
                break;

            case 2:
                mPrimaryIndex = 1;
                break;
            case 3:
                mPrimaryIndex = 2;
                break;
            case 4:
                mPrimaryIndex = 3;
                break;
            case 7:
                mPrimaryIndex = 4;
                break;
            default:
                mPrimaryIndex = 0;
                break;
        }
    }

    private void initView() {
        mBackView = findViewById(R.id.back_layout);
        mBackView.setOnClickListener(this);
        mTitleView = findViewById(R.id.title);
        mTitleView.setText(R.string.another_store);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        // The NavBar and the adapter are built from the same factory list, so tab i and page i
        // match.
        mNavBar.initSecondNavView(4.5f, pageFactories);
        mNavBar.setCurrentTab(mPrimaryIndex);
        mNavBar.setOnTabChangeListener(this);

        mPager = (NavViewPager) findViewById(R.id.pager);
        // With an offscreen limit of 1, only the pages next to the current one are kept alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mAdapter = new UserFavPagerAdapter(this, pageFactories);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The starting page is told it is idle right away rather than waiting for a scroll to
        // settle.
        mPager.setCurrentItem(mPrimaryIndex);
        notifyCurrentPageScrollIDLE(mPrimaryIndex);
    }

    /**
     * getPage can return null for a page not yet created, and then no one is notified.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    /**
     * Last page notified on scroll idle, so settling again on the same page does not notify it
     * twice.
     */
    private int mOldIndex = -1;

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = mPager.getCurrentItem();
            if (mOldIndex != index) {
                mOldIndex = index;
                notifyCurrentPageScrollIDLE(index);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // The old index is kept before mPrimaryIndex changes, so the new page learns which page
        // was left; when the index is unchanged, only onSwitchIn runs, given its own index.
        int oldIndex = mPrimaryIndex;
        if (mPrimaryIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
        }
        mNavBar.setCurrentTab(index);
        INavPage primary = mAdapter.getPage(index);
        if (primary != null) {
            primary.onSwitchIn(oldIndex);
        }
        eventPage(primary);
    }

    private void eventPage(INavPage page) {
        // Puts TAG first and then the page's URLs; for example URLs {"a", "b"} give {TAG, "a",
        // "b"}.
        String[] pages = new String[page.getURLs().length + 1];
        pages[0] = TAG;
        for (int i = 0; i < page.getURLs().length; i++) {
            pages[i + 1] = page.getURLs()[i];
        }
        AnalysisUtil.eventPage(this, pages);
    }

    @Override
    public void onTabSelected(int tab) {
        LogUtil.i(this, "onTabSelected", "index=" + tab);
        // mPrimaryIndex is left to the resulting onPageSelected, so it can switch the old page
        // out and tell the new one which page was left.
        if (mPrimaryIndex != tab) {
            mPager.setCurrentItem(tab);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap on the current tab scrolls the page shown at mPrimaryIndex back to its top.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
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

            default:
                break;
        }
    }

    /**
     * Set in onCreate before initView, which hands it to both the NavBar and the adapter.
     */
    private List<PageWithTabFactory> pageFactories = null;

    /**
     * Reports the simple class name and the shown user's id.
     */
    @Override
    public String[] getURLs() {
        return new String[] { getClass().getSimpleName(), mUserBean.id };

    }

    /**
     * Automatic page analysis is turned off, and onCreate calls manualAnalysisPage itself once the
     * pages are set up.
     */
    @Override
    public boolean autoAnalysisPage() {
        return false;
    }
}
