package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the live wallpapers downloaded (LwDbAdapter) and the images picked for
 * the automatic wallpaper change (WpAutoChangeDbAdapter). One helper for the process; it opens
 * again on the next use after closeDb.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "androidesk.db";
    private static final int DB_VERSION = 1;

    private static DbHelper sHelper;

    private DbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    static synchronized SQLiteDatabase getDb(Context context) {
        if (sHelper == null) {
            sHelper = new DbHelper(context);
        }
        return sHelper.getWritableDatabase();
    }

    /** Called when the home screen goes. */
    public static synchronized void closeDb() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LwDbAdapter.CREATE_TABLE);
        db.execSQL(WpAutoChangeDbAdapter.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
