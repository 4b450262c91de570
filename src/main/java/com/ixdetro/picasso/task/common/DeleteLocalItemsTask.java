package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.task.AsyncTaskNew;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the selected local items, their files and their records, in the background. Then, on
 * the main thread, they leave the list the page shows, the selection is emptied and finish runs.
 */
public class DeleteLocalItemsTask extends AsyncTaskNew<Void, Void, Void> {

    /** Where a local item is recorded besides its file; the record goes with the file. */
    public interface ItemRecords {
        void deleteRecord(Context context, EntityItemBean item);
    }

    protected final Context mContext;
    private final ArrayList<? extends EntityItemBean> mItems;
    private final ArrayList<? extends EntityItemBean> mSelectedItems;
    private final ArrayList<EntityItemBean> mDeleting;
    private final ItemRecords mRecords;

    public DeleteLocalItemsTask(Context context, ArrayList<? extends EntityItemBean> items,
                                ArrayList<? extends EntityItemBean> selectedItems, ItemRecords records) {
        mContext = context.getApplicationContext();
        mItems = items;
        mSelectedItems = selectedItems;
        mDeleting = new ArrayList<EntityItemBean>(selectedItems);
        mRecords = records;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (EntityItemBean item : mDeleting) {
            try {
                if (!TextUtils.isEmpty(item.filePath)) {
                    new File(item.filePath).delete();
                }
                mRecords.deleteRecord(mContext, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mItems.removeAll(mDeleting);
        mSelectedItems.removeAll(mDeleting);
        finish(result);
    }

    /** Runs on the main thread once the items are gone. */
    protected void finish(Void result) {
    }
}
