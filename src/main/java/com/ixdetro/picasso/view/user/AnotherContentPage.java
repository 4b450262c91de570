/*
 * A ContentPage variant whose static factories, named for user fav lists, fix the sort to "new"
 * and the page size to PAGE_SIZE. They turn off both category flags and pass no extra params. One
 * factory takes the tab name from the meta info and the other takes an explicit resource id. The
 * Factory builds this page type and its own tab view, and the page adjusts touch interception when
 * the list is at its top.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.androidesk.R;

import java.util.ArrayList;

public class AnotherContentPage extends ContentPage {

    private static final String tag = AnotherContentPage.class.getSimpleName();


    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String prefix) {
        // The tab name comes from metaInfo.nameResId; the overload below lets the caller choose
        // another string resource.
        return new Factory<T>(metaInfo, prefix, PAGE_SIZE, "new", false, false, null, metaInfo.nameResId);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String prefix, int nameResId) {
        return new Factory<T>(metaInfo, prefix, PAGE_SIZE, "new", false, false, null, nameResId);
    }


    protected static class Factory<T extends ItemBean> extends ContentPage.Factory<T> {

        public Factory(ItemMetaInfo<T> metaInfo, String prefix, int pageSize, String sort, boolean showBigCate, boolean showSubCate, ArrayList<String> extraParams, int nameResId) {
            super(metaInfo, prefix, pageSize, sort, showBigCate, showSubCate, extraParams, nameResId);
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            return new AnotherContentPage(context);
        }

        @Override
        public View createTab(Context context) {
            // Inflated with no parent; the selected indicator uses the factory's tab background,
            // and the label uses the tab's name, a color state list and a white background.
            View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            view.findViewById(R.id.tab_selected_v).setBackgroundResource(getTabBgResId());
            TextView textView = view.findViewById(R.id.tab_name);
            textView.setBackgroundResource(R.color.WHITE);
            textView.setText(getTabNameResId());
            textView.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
            return view;
        }
    }

    public AnotherContentPage(Context context) {
        super(context);
    }

    public AnotherContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only at the top is the parent told it may intercept; in every other position the base
        // class handles the event as usual.
        if (atTop()) {//在顶部, 允许滑动控制层获得
            getParent().requestDisallowInterceptTouchEvent(false);
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
