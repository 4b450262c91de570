package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * The system album (the media store's images): a downloaded image is entered there so that the
 * gallery shows it.
 */
public class SystemAlbumDb {

    /**
     * Has the media scanner enter the image at path (item id's file); an earlier entry of the path
     * is renewed. Scanning a path whose file is gone drops its entry (WpDbAdapter).
     */
    public static void insertAlbumDb(Context context, String id, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
