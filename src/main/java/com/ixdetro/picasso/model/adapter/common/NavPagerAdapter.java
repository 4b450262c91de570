package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;

import java.util.List;

/**
 * Pages of a tabbed pager, one per factory. A page is made the first time it is asked for, by the
 * pager or through getPage, and then kept with what it loaded while the pager drops its view.
 */
public class NavPagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected List<PageWithTabFactory> mFactories;
    private SparseArray<View> mPages = new SparseArray<View>();

    public NavPagerAdapter(Context context, List<PageWithTabFactory> factories) {
        mContext = context;
        mFactories = factories;
    }

    private View pageAt(int index) {
        View page = mPages.get(index);
        if (page == null) {
            page = mFactories.get(index).createPage(mContext);
            mPages.put(index, page);
        }
        return page;
    }

    /**
     * The page at index, made now if the pager has not shown it yet; null out of range or for a
     * page that is no INavPage.
     */
    public INavPage getPage(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        View page = pageAt(index);
        return page instanceof INavPage ? (INavPage) page : null;
    }

    @Override
    public int getCount() {
        return mFactories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pageAt(position);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
