package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.task.AsyncTaskNew;

import java.util.ArrayList;

/**
 * Loads a module's local items in the background (doInBackground fills mItems and returns it,
 * and mDirItems with the folders they were found in) and hands them to the page's listener.
 */
public abstract class LocalItemsLoadTask<T> extends AsyncTaskNew<Void, Void, ArrayList<T>> {

    protected final Context mContext;
    protected final ArrayList<T> mItems = new ArrayList<T>();
    protected final ArrayList<ImageDirBean> mDirItems = new ArrayList<ImageDirBean>();
    private final LocalPage.LoadItemListener<T> mListener;

    public LocalItemsLoadTask(Context context, LocalPage.LoadItemListener<T> listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.startLoadItems();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<T> items) {
        if (mListener != null) {
            mListener.finishLoadItems(items);
        }
    }
}
