/*
 * A list page of AlbumBean items on top of ItemListView, created through its Factory with a tab
 * title. Tapping an item opens AlbumDetailActivity for that album. The touch handler lets the
 * enclosing parent intercept again when the list reaches its top. Empty results show the no_result
 * background, and header JSON is never parsed.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.UserScrollView;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

/**
 * 列表的专辑
 */
public class AnotherAlbumPage extends ItemListView<AlbumBean> {
    private static final String TAG = AnotherAlbumPage.class.getSimpleName();
    protected static class Factory extends ItemListView.Factory<AlbumBean> {
        protected Factory(String title) {
            // Passes AlbumBean's meta info, the tab title, 10 and null to the base factory;
            // makePage then builds this page type.
            super(AlbumBean.getMetaInfo(), title, 10, null);
        }

        @Override
        protected Bundle makeArguments(Bundle args) {
            return super.makeArguments(args);
        }

        @Override
        protected ItemListView<AlbumBean> makePage(Context context) {
            return new AnotherAlbumPage(context);
        }
    }

    public AnotherAlbumPage(Context context) {
        super(context);
    }

    public AnotherAlbumPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public static PageWithTabFactory getFactory(String title) {
        return new Factory(title);
    }


    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // Runs after the base init and overwrites mMetaInfo, so the page always uses album meta
        // info whatever params held.
        mMetaInfo = AlbumBean.getMetaInfo();
    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);
        // position indexes mItems directly, so it must be within the loaded items.
        AlbumBean albumBean = mItems.get(position);
        AlbumDetailActivity.launch(getContext(), albumBean, albumBean.contentMetaInfo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed once, on the first touch, as 1 or 0 from lastItemIsBottom, and not updated
        // afterwards.
        if (isHandleAtTop == -1) {
            isHandleAtTop = lastItemIsBottom() ? 1 : 0;
        }
        if (userScrollView == null) {
            // Cached on the first touch; the view three levels up must be a UserScrollView, or the
            // cast throws ClassCastException.
            userScrollView = (UserScrollView) getParent().getParent().getParent();
        }
        if (atTop()) {
            // At the top, the parent may intercept again, so the enclosing container can take the
            // drag.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        setBackgroundResource(R.drawable.no_result);
    }

    /**
     * The list counts as at the bottom when the gap below the last child is under one twentieth of
     * the display height. Example: for a 1920 px display the limit is 96; a list 1000 high whose
     * last child ends at 920 leaves 80, so the result is true. With no children the result is
     * false.
     */
    public boolean lastItemIsBottom() {
        int lastIndex = getChildCount() - 1;
        View lastItem = getChildAt(lastIndex);
        if (lastItem != null) {
            int bottomMargin = getHeight() - lastItem.getBottom();
            if (bottomMargin < DeviceUtil.getDisplayH(getContext()) / 20) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private UserScrollView userScrollView;
    private int isHandleAtTop = -1;

    /**
     * Returns false without reading the JSON.
     */
    @Override
    protected boolean parseJsonForHeaderView(String json) {
        return false;

    }

}
