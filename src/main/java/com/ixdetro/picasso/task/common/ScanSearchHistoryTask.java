package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads or writes the search history in the background. The history is a list of entries (a
 * keyword under "key" and where it leads under "target"), kept as a JSON array in the app's
 * preferences.
 */
public abstract class ScanSearchHistoryTask extends AsyncTaskNew<Void, Void, List<HashMap<String, String>>> {

    private static final String KEY_HISTORY = "search_history";

    /** The stored history, newest first; empty when there is none. */
    public static List<HashMap<String, String>> getHistory(Context context) {
        List<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(PrefUtil.getString(context, KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = entry.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, entry.getString(key));
                }
                history.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /** Stores the history as it is; null stores nothing. */
    public static void saveHistory(Context context, List<HashMap<String, String>> history) {
        if (history == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (HashMap<String, String> map : new ArrayList<HashMap<String, String>>(history)) {
            array.put(new JSONObject(map));
        }
        PrefUtil.putString(context, KEY_HISTORY, array.toString());
    }
}
