/*
 * Shows one user's uploads in two swipeable tabs, wallpapers and portraits, and lets the user add
 * new images. The user comes in through the launch extras, and onCreate builds the page factories
 * from that user's id. It wires a NavBar and a NavViewPager to one NavPagerAdapter, so tab taps
 * and swipes both update mPageIndex and tell pages when they are switched out, switched in or
 * settled. The right-hand button opens CPCreateActivity, and a successful result goes to
 * ImageUploadUtil. Its listener adds a progress row to mProgressLL, updates it as files upload and
 * removes it when done.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavBar;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

public class UserUploadActivity extends GeneralActivity implements
        NavBar.OnTabChangeListener, ViewPager.OnPageChangeListener {
    public static final String TAG = UserUploadActivity.class.getSimpleName();
    private TextView mTitle;
    private View mBackView;
    private TextView mRightTv;
    // nav
    private NavBar mNavBar;
    protected NavViewPager mPager;
    // adapter
    private NavPagerAdapter mAdapter;
    /**
     * Index of the page now shown; onTabSelected and onPageSelected compare against it to send
     * onSwitchOut to the page being left.
     */
    protected int mPageIndex = 0;
    /**
     * Last index passed to notifyCurrentPageScrollIDLE from onPageScrollStateChanged, so a page is
     * told it is idle once per arrival rather than on every idle state.
     */
    protected int mOldIndex = 0;

    /**
     * Each upload appends its own row here, and finishUpload removes it.
     */
    private LinearLayout mProgressLL;//创意上传显示进度条
    /**
     * Warning popup anchored to mBackView, kept so it can be closed before a new one appears and
     * when leaving by the back button.
     */
    private PopupWindow mNoticePopWindow;
    protected List<PageWithTabFactory> mPagesFactorys = new ArrayList<PageWithTabFactory>();
    /**
     * Builds the two factories on the first call and returns the same list afterwards; it reads
     * mUserBean.id, so it must run after onCreate has read the extras. The order here (wallpaper,
     * then portrait) fixes each page's index.
     */
    private List<PageWithTabFactory> getFactories() {
        if (mPagesFactorys.isEmpty()) {
            mPagesFactorys.add(ContentPage.getFactoryForUserFavList(
                    WpBean.getMetaInfo(),UrlUtil.getUserUploadList(mUserBean.id,WpBean.getMetaInfo().module),false));
            mPagesFactorys.add(ContentPage.getFactoryForUserFavList(
                    PortraitWpBean.getMetaInfo(),UrlUtil.getUserUploadList(mUserBean.id,PortraitWpBean.getMetaInfo().module),false));
        }
        return mPagesFactorys;
    }

    protected List<String> mTabNames = new ArrayList<String>();
    /**
     * Names sent to analytics by getSubURLs, in the same order as getFactories, so index 0 maps to
     * the wallpaper page and 1 to the portrait page.
     */
    private List<String> getTabNames() {
        if (mTabNames.isEmpty()) {
            mTabNames.add("upload wallpaper page");
            mTabNames.add("upload portrait page");
        }
        return mTabNames;
    }

    private static final String KEY_BEAN = "key_userbean";
    private UserBean mUserBean;

    /**
     * The bean travels as a Serializable extra under KEY_BEAN, which onCreate reads back.
     */
    public static void launch(Context context, UserBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BEAN, bean);
        Intent intent = new Intent(context, UserUploadActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Expects the extras written by launch.
        mUserBean = (UserBean) bundle.get(KEY_BEAN);
        setContentView(R.layout.user_upload_activity);

        //创意进度条
        mProgressLL = (LinearLayout) findViewById(R.id.cp_upload_progress_ll);

        mBackView = findViewById(R.id.back_layout);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowManager.closeWarnNoticePopwindow(mNoticePopWindow);
                finish();
            }
        });
        mRightTv = (TextView) findViewById(R.id.right_op);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                mRightTv.getLayoutParams();
        // Adds a 10 dp right margin, converted to this device's pixels; the cast expects the
        // button's parent to be a RelativeLayout.
        params.setMargins(0, 0, DeviceUtil.dip2px(this,10),0);
        mRightTv.setLayoutParams(params);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("上传图片");
        mRightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_border_main_bg));
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPCreateActivity.launch(UserUploadActivity.this,false);
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.user_upload);

        List<PageWithTabFactory> pages = getFactories();
        //滚动toolbar
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        // With the two factories from getFactories, size is 2, so the else branch runs; the 4.5f
        // variant applies only above four pages.
        if (pages.size() > 4) {
            mNavBar.initSecondNavView(4.5f, pages);
        } else {
            mNavBar.initSecondNavView(pages);
        }
        mNavBar.setCurrentTab(mPageIndex);
        mNavBar.setOnTabChangeListener(this);

        //viewpager
        mPager = (NavViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(1);
        mAdapter = new NavPagerAdapter(this, pages);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPageIndex);
        mAdapter.notifyDataSetChanged();
        // Tells the starting page (index 0) that it is idle; since mOldIndex also starts at 0,
        // onPageScrollStateChanged will not repeat this for page 0.
        notifyCurrentPageScrollIDLE(mPageIndex);
    }

    /**
     * A null page from the adapter is skipped.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
        INavPage page = mAdapter.getPage(index);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
        // Acts only once scrolling has settled on a page other than the last one notified; a swipe
        // from 0 to 1 notifies page 1 once, and a drag that settles back on 1 notifies nothing.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int currIndex = mPager.getCurrentItem();
            if (mOldIndex != currIndex) {
                mOldIndex = currIndex;
                notifyCurrentPageScrollIDLE(currIndex);
            }
        }
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
    }

    @Override
    public void onPageSelected(int newIndex) {
        LogUtil.i(this, "onPageSelected", "index=" + newIndex);
        // Captured before mPageIndex changes so that onSwitchIn receives the index it came from.
        int oldIndex = mPageIndex;
        // out
        if (oldIndex != newIndex) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(newIndex);
            }
            mPageIndex = newIndex;
        }
        // in
        mNavBar.setCurrentTab(newIndex);
        INavPage page = mAdapter.getPage(newIndex);
        if (page != null) {
            page.onSwitchIn(oldIndex);
        }

        // Sends the tab name for newIndex, for example "upload portrait page" for index 1.
        AnalysisUtil.eventPage(this, getSubURLs(newIndex));
        ContentPage contentPage = (ContentPage)mAdapter.getPage(newIndex);
        // A listener is attached only the first time a page is selected through this method.
        if (contentPage.getRequestDataListener() == null) {
            contentPage.setRequestDataListener(new ItemListView.RequestDataListsner() {
                @Override
                public void onSuccess(boolean noMore) {
                    // Closes the previous warning before opening a new one, so at most one of
                    // these popups is open at a time.
                    PopupWindowManager.closeWarnNoticePopwindow(mNoticePopWindow);
                    mNoticePopWindow = PopupWindowManager.showWarnNoticePopwindow(UserUploadActivity.this,
                            mBackView, getString(R.string.user_no_upload));
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * An index outside 0 to size-1, such as -1 or 2, gives an empty string instead of throwing.
     */
    private String[] getSubURLs(int index) {
        String subUrl = index >= 0 && index < getTabNames().size() ? getTabNames().get(index) : "";
        return new String[] {subUrl};
    }

    /**
     * Sends onSwitchOut to the old page, records the new index and animates the pager there; the
     * pager's onPageSelected then does the switch-in. Tapping the current tab does nothing.
     */
    public void onTabSelected(int newIndex) {
        LogUtil.i(this, "onTabSelected", "index=" + newIndex);
        int oldIndex = mPageIndex;
        if (oldIndex != newIndex) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(newIndex);
            }
            mPageIndex = newIndex;
            mPager.setCurrentItem(newIndex, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // Only a successful CPCreateActivity result starts an upload; other request codes, other
        // result codes, null data and a missing or empty item list are ignored.
        if (requestCode == CPCreateActivity.REQUEST_CODE && resultCode == CPCreateActivity.RESULT_SUCCESS_CODE) {
            if (data != null) {
                ArrayList temps = data.getParcelableArrayListExtra(CPCreateActivity.KEY_RESULT_ITEMS);
                LogUtil.i(TAG, "temps size = " + (temps == null ? "null" : temps.size()));
                if (temps != null && !temps.isEmpty()) {
                    // A new listener is built for each upload, so each upload keeps its own
                    // progress row and counters.
                    ImageUploadUtil.uploadFile(this, temps, data.getStringExtra(CPCreateActivity.KEY_RESULT_DESC),
                            getComposerListener());
                }
            }
        }
    }

    /**
     * startUpload must come first: until it creates the row, onProgress returns early and
     * finishUpload skips removal.
     */
    private ComposerManager.OnComposerListener getComposerListener() {
        final UserUploadActivity context = this;
        return new ComposerManager.OnComposerListener() {
            long uploadId = 0;
            private View mProgressView;
            private TextView mProgressTV;

            @Override
            public void startUpload(int total) {
                LogUtil.i(TAG, "on start");
                mProgressView = LayoutInflater.from(context).inflate(R.layout.cp_upload_progress_item,null);
                mProgressTV = (TextView) mProgressView.findViewById(R.id.upload_desc_tv);
                int itemHeight = getResources().getDimensionPixelOffset(R.dimen.upload_progress_item_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,itemHeight);
                mProgressLL.addView(mProgressView, params);

                // Start time in milliseconds, used only to tag this upload in log lines.
                uploadId = System.currentTimeMillis();
                mProgressTV.setText(getResources().getString(R.string.upload_progress_desc) + "(0/" + total + ")");

                LogUtil.i(TAG, "ComposerManager listener start upload id = " + uploadId);
            }

            @Override
            public void finishUpload() {
                // The toast and the row removal happen only if startUpload created the row.
                if (mProgressLL != null && mProgressView != null) {
                    LogUtil.i(TAG, "ComposerManager listener finish upload id = " + uploadId);
                    ToastUtil.showToast(context,"上传完成");
                    mProgressLL.removeView(mProgressView);
                }
            }

            // Fraction of the current image last shown and the image index it belongs to; -1 means
            // no image yet, so the first callback always resets mOldProgress.
            private double mOldProgress;
            private int mImageProgress = -1;

            @Override
            public void onProgress(String message, ArrayList<String> attach, int progress, int total, double singlePercent) {
                if (mProgressTV == null) {return;}
                if (mImageProgress != progress) {
                    mImageProgress = progress;
                    mOldProgress = 0;
                }
                // Redraws only after a gain of more than 0.1: 0.05 and 0.1 are skipped, 0.15 shows
                // "(1/3) 15%", and the next redraw needs more than 0.25. The text is posted to the
                // main looper so the view is set on the UI thread.
                if (singlePercent - mOldProgress > 0.1) {
                    mOldProgress = singlePercent;
                    final String proStr = "(" + progress + "/" + total + ") "+(int)(100.0*singlePercent)+"%";
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressTV.setText(getResources().getString(R.string.upload_progress_desc) + proStr);
                        }
                    });
                }
                LogUtil.i(TAG, "onProgress singlePercent = " + singlePercent);
            }

            @Override
            public void onSingleFileSuccess(String message, ArrayList<String> attach, int progress, int total) {
                LogUtil.i(TAG, "onSuccess desc = " + message + " filePaths size = " + (attach == null ? "null" : attach.size()));
                LogUtil.i(TAG, "onSuccess progress = " + progress + " total = " + total);
            }

            @Override
            public void onSingleFileFail(String message, ArrayList<String> attach, int progress, int total) {
                // Puts the file's progress position into the message, so progress 2 fills the
                // placeholder with "2".
                String failStr = String.format(getResources().getString(R.string.upload_file_fail), "" + progress);
                ToastUtil.showToast(context,failStr);
            }

            @Override
            public void onFail(String message, ArrayList<String> filePaths, int progress) {
                LogUtil.i(TAG, "onFail desc = " + message + " filePaths size = " + (filePaths == null ? "null" : filePaths.size())
                        + " uploadCount = " + progress);
            }
        };
    }
}
