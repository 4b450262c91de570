/*
 * Shows another user's profile above four tabs of that user's content. onCreate draws the user
 * passed in at once, asks the server for a fresh copy that replaces it on arrival, and builds the
 * tabs from the user's id. The NavBar and the NavViewPager drive each other: a tab tap moves the
 * pager, and the pager's onPageSelected moves the tab, switching the old page out and the new one
 * in. Pages also hear when the pager settles and when the current tab is double tapped.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Another user's home: the user (loaded anew from the server) above tabs of the albums the user
 * made and the wallpapers, portrait wallpapers and albums the user favours. Dragging up pushes the
 * user out of view (UserScrollView).
 */
public class AnotherHomeActivity extends GeneralActivity implements NavBar.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Also names the screen in getURLs and in the log.
	 */
	private static final String TAG = AnotherHomeActivity.class.getSimpleName();
	private static final String KEY_USER = "key_user";

	private UserBean mUser;
	private ImageView mAvatarView;
	private TextView mNameView;
	private TextView mTitleView;
	private TextView mLevelView;
	private NavBar mNavBar;
	private NavViewPager mPager;
	private NavPagerAdapter mAdapter;
	/**
	 * The page the pager shows; onPageSelected keeps it current, and the tab handlers read it.
	 */
	private int mPageIndex = 0;
	/**
	 * The last page told that the pager settled; -1 matches no page, so the first settle after
	 * onCreate tells its page, page 0 included.
	 */
	private int mOldIndex = -1;

	/**
	 * user needs only its id.
	 */
	public static void launch(Context context, UserBean user) {
		Intent intent = new Intent(context, AnotherHomeActivity.class);
		intent.putExtra(KEY_USER, (Parcelable) user);
		// A context that is not an Activity has no task to start the screen in, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user from launch may carry only its id; showUser draws whatever came with it until
		// requestUser replaces it.
		mUser = getIntent().getParcelableExtra(KEY_USER);
		setContentView(R.layout.another_home_activity);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleView = (TextView) findViewById(R.id.title);
		mAvatarView = (ImageView) findViewById(R.id.another_avatar_iv);
		mNameView = (TextView) findViewById(R.id.another_name_tv);
		mLevelView = (TextView) findViewById(R.id.another_level_tv);
		showUser();
		requestUser();

		List<PageWithTabFactory> pages = new ArrayList<PageWithTabFactory>();
		// Every tab URL is built once from the id passed in; the user reloaded by requestUser does
		// not rebuild them.
		pages.add(AnotherAlbumPage.getFactory(UrlUtil.getUserInfoUrl(mUser.id) + "/album"));
		pages.add(AnotherContentPage.getFactoryForUserFavList(WpBean.getMetaInfo(),
				UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUser.id), R.string.another_fav_wallpaper));
		pages.add(AnotherContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(),
				UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUser.id), R.string.another_fav_portrait));
		pages.add(new AnotherFavAlbumContengPage.Factory<AlbumBean>(AlbumBean.getMetaInfo(),
				UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, mUser.id), ItemListView.PAGE_SIZE, "new", false, false, null,
				R.string.another_fav_album));

		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.initSecondNavView(pages);
		mNavBar.setCurrentTab(mPageIndex);
		mNavBar.setOnTabChangeListener(this);
		mPager = (NavViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mAdapter = new NavPagerAdapter(this, pages);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		// Tells the first page it has settled without waiting for the pager to scroll.
		notifyCurrentPageScrollIDLE(mPageIndex);
	}

	private void showUser() {
		mTitleView.setText(mUser.name);
		mNameView.setText(mUser.name);
		// An empty or null level is passed as an empty string; the score fills the format's second
		// place.
		mLevelView.setText(getString(R.string.user_level_score, TextUtils.isEmpty(mUser.level) ? "" : mUser.level, mUser.score));
		GlideUtil.loadImage(this, mUser.avatar, mAvatarView);
	}

	private void requestUser() {
		HttpClientSingleton.getInstance().get(this, UrlUtil.getUserInfoUrl(mUser.id), new JsonHttpResponseHandler<UserBean>() {
			@Override
			protected UserBean parseResponse(String rawJsonData) throws Throwable {
				return UserBean.readString(rawJsonData);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean user) {
				// The answer can come after the screen began closing; then the views are left
				// alone.
				if (!isFinishing()) {
					mUser = user;
					showUser();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean user) {
				// The user drawn from launch stays on screen.
				LogUtil.e(TAG, "user not loaded: " + throwable);
				ToastUtil.showToast(AnotherHomeActivity.this, R.string.op_failed);
			}
		});
	}

	private void notifyCurrentPageScrollIDLE(int index) {
		INavPage page = mAdapter.getPage(index);
		if (page != null) {
			page.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only a settled pager counts, and only once per page: with mOldIndex 1, settling on 1
		// again does nothing, while settling on 2 tells page 2.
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
		// Example: moving from page 0 to 2 switches page 0 out with 2 and page 2 in with 0.
		// Selecting the shown index again switches nothing out but still switches that page in
		// with its own index.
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
	}

	@Override
	public void onTabSelected(int tab) {
		// Only a different tab moves the pager; setCurrentItem then leads to onPageSelected, which
		// updates mPageIndex and the NavBar.
		if (mPageIndex != tab) {
			mPager.setCurrentItem(tab);
		}
	}

	@Override
	public void onTabDoubleTap() {
		// A double tap on the current tab scrolls its page to the top.
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public String[] getURLs() {
		// An absent user gives an empty id.
		return new String[] { TAG, mUser == null ? "" : mUser.id };
	}
}
