package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The images the user picked for the automatic wallpaper change, one path a row.
 */
public class WpAutoChangeDbAdapter {

    private static final String TABLE = "auto_change";
    public static final String TABLE_KEY_PATH = "path";

    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_KEY_PATH + " TEXT UNIQUE)";

    private static final WpAutoChangeDbAdapter INSTANCE = new WpAutoChangeDbAdapter();

    public static WpAutoChangeDbAdapter getInstance() {
        return INSTANCE;
    }

    /** Every row, in the order they were picked; the caller closes the cursor. */
    public Cursor findAll(Context context) {
        return DbHelper.getDb(context).query(TABLE, null, null, null, null, null, "_id");
    }

    public int getSize(Context context) {
        return (int) DatabaseUtils.queryNumEntries(DbHelper.getDb(context), TABLE);
    }

    /** Puts the image on the list; one already there stays as it was. */
    public void insert(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(TABLE_KEY_PATH, path);
        DbHelper.getDb(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Takes the image off the list. */
    public void delete(Context context, String path) {
        DbHelper.getDb(context).delete(TABLE, TABLE_KEY_PATH + "=?", new String[]{path});
    }
}
