/*
 * Holds the recent search list as one static list of maps with "key" and "target" entries. The
 * list is loaded from storage on first use and written back by saveHistoryData on a background
 * task. Reads and edits go through class-locked static methods. initHistoryData preloads the list
 * off the main thread and replaces the cached one when it finishes.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.task.common.ScanSearchHistoryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryManager {


    public synchronized static void initHistoryData(final Context context) {

        new ScanSearchHistoryTask() {
            @Override
            protected List<HashMap<String, String>> doInBackground(Void... param) {
                return getHistoryData(context.getApplicationContext());
            }

            @Override
            protected void onPostExecute(List<HashMap<String, String>> maps) {
                super.onPostExecute(maps);
                // The loaded list replaces whatever is cached when the task finishes.
                mHistoryData = maps;
            }
        }.execute();
    }

    private static List<HashMap<String, String>> mHistoryData;

    public synchronized static List<HashMap<String, String>> getHistoryData(Context context) {
        if (mHistoryData == null) {
            mHistoryData = ScanSearchHistoryTask.getHistory(context);
        }
        return mHistoryData;
    }


    public synchronized static void saveHistoryData(Context context) {
        final Context appContext = context.getApplicationContext();
        // A null cache is passed on as null.
        final List<HashMap<String, String>> historyData = mHistoryData == null ? null
                : new ArrayList<HashMap<String, String>>(mHistoryData);
        new ScanSearchHistoryTask() {
            @Override
            protected List<HashMap<String, String>> doInBackground(Void... params) {
                // Writes a copy of the list as it stood when the save was asked, so later changes
                // can't meet the write.
                saveHistory(appContext, historyData);
                return null;
            }
        }.execute();
    }

    public synchronized static void clearHistoryData(Context context) {
        getHistoryData(context).clear();
    }

    public synchronized static void addHistoryData(Context context, String key) {
        addHistoryData(context, key, "");
    }

    public synchronized static void addHistoryData(Context context, String key, String target) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("target", target);
        // Maps compare by content, so a repeated key and target pair is moved to the front instead
        // of being added twice.
        if (getHistoryData(context).contains(map)) {
            getHistoryData(context).remove(map);
            getHistoryData(context).add(0, map);
        } else {
            // With more than 10 entries the last one is dropped before the new one goes in front.
            // So a list of 11 stays at 11, and a list of 10 grows to 11.
            if (getHistoryData(context).size() > 10) {
                getHistoryData(context).remove(getHistoryData(context).size() - 1);
            }
            getHistoryData(context).add(0, map);
        }
    }
}
