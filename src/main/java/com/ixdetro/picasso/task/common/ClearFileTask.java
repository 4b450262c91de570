package com.ixdetro.picasso.task.common;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;

import java.io.File;

/**
 * Run when the app starts: empties the scratch folder (Const.Dir.TEMP: wallpapers fetched only
 * to be set, previews, photos being cropped, share images). The ringtones in TEMP_RT stay: a
 * ringtone set on the phone plays from its file there.
 */
public class ClearFileTask extends AsyncTaskNew<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        File[] children = new File(Const.Dir.TEMP).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getAbsolutePath().equals(new File(Const.Dir.TEMP_RT).getAbsolutePath())) {
                    FileUtil.deleteDir(child);
                }
            }
        }
        return null;
    }
}
