package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;

/**
 * The live wallpapers the user downloads, one row each, kept from the start of the download so
 * that an unfinished one can be continued from the local list.
 */
public class LwDbAdapter implements DeleteLocalItemsTask.ItemRecords {

    private static final String TABLE = "livewallpaper";
    public static final String TABLE_LIVEWALLPAPER_KEY_CID = "cid";
    public static final String TABLE_LIVEWALLPAPER_KEY_NAME = "name";
    public static final String TABLE_LIVEWALLPAPER_KEY_IMAGE_URL = "image_url";
    public static final String TABLE_LIVEWALLPAPER_KEY_ZIP_URL = "zip_url";
    /** The wallpaper's diy value */
    public static final String TABLE_LIVEWALLPAPER_KEY_CONF = "conf";

    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_LIVEWALLPAPER_KEY_CID + " TEXT UNIQUE, "
            + TABLE_LIVEWALLPAPER_KEY_NAME + " TEXT, "
            + TABLE_LIVEWALLPAPER_KEY_IMAGE_URL + " TEXT, "
            + TABLE_LIVEWALLPAPER_KEY_ZIP_URL + " TEXT, "
            + TABLE_LIVEWALLPAPER_KEY_CONF + " INTEGER)";

    private static final LwDbAdapter INSTANCE = new LwDbAdapter();

    public static LwDbAdapter getInstance() {
        return INSTANCE;
    }

    /** Every row, oldest first; the caller closes the cursor. */
    public Cursor findAll(Context context) {
        return DbHelper.getDb(context).query(TABLE, null, null, null, null, null, "_id");
    }

    /** Adds the wallpaper, or rewrites its row when it is there already. */
    public void safeInsertLiveWallpaper(Context context, String id, String name, String imageUrl,
                                        String zipUrl, int diy) {
        ContentValues values = new ContentValues();
        values.put(TABLE_LIVEWALLPAPER_KEY_CID, id);
        values.put(TABLE_LIVEWALLPAPER_KEY_NAME, name);
        values.put(TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, imageUrl);
        values.put(TABLE_LIVEWALLPAPER_KEY_ZIP_URL, zipUrl);
        values.put(TABLE_LIVEWALLPAPER_KEY_CONF, diy);
        DbHelper.getDb(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteRecord(Context context, EntityItemBean item) {
        DbHelper.getDb(context).delete(TABLE, TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{item.id});
    }
}
