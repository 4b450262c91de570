package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;

/**
 * The records of downloaded images (wallpapers, portraits, avatars): their entries in the system
 * album, made by SystemAlbumDb when they are downloaded and dropped here when they are deleted.
 */
public class WpDbAdapter implements DeleteLocalItemsTask.ItemRecords {

    private static final WpDbAdapter INSTANCE = new WpDbAdapter();

    public static WpDbAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public void deleteRecord(Context context, EntityItemBean item) {
        if (TextUtils.isEmpty(item.filePath)) {
            return;
        }
        // the file is deleted already: scanning its path drops the entry
        SystemAlbumDb.insertAlbumDb(context, item.id, item.filePath);
    }
}
