/*
 * Holds the settings for a promotional dialog: an enable flag, a show flag, an image and a
 * comma-separated link list, all read once from the ConfigMapLoader response map when the object
 * is built. It also records when the dialog was last shown, in SharedPreferences, so the dialog
 * can appear at most once per calendar day. Links are handed out in rotation, and the rotation
 * index is kept in a multi-process MMKV store.
 */
package com.ixdetro.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.quarivik.dict.ConfigMapLoader;
import com.tencent.mmkv.MMKV;

import java.util.Date;
import java.util.Map;

public class DialogConfig {
    private boolean enable;
    private boolean show;
    private long time;
    private String img;
    private String[] links;

    /**
     * A null or empty links value gives a one-element array holding an empty string, so links
     * always has at least one entry.
     */
    public DialogConfig(Context context) {
        Map<String, String> responseMap = ConfigMapLoader.getInstance().getResponseMap();
        enable = Boolean.parseBoolean(responseMap.get("ad_dialog_enable"));
        show = Boolean.parseBoolean(responseMap.get("ad_dialog_show"));

        time = context.getSharedPreferences("dialog_config",Context.MODE_PRIVATE).getLong("ad_dialog_date",0);

        img = responseMap.get("ad_dialog_img");

        String links_str = responseMap.get("ad_dialog_links");
        if (!TextUtils.isEmpty(links_str)) {
            links = links_str.split(",");
            // This only happens when the value is all commas: ",," splits to an empty array and is
            // kept whole as {",,"}.
            if (links.length == 0) {
                links = new String[]{links_str};
            }
        }else {
            links = new String[] {""};
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isShow() {
        if (enable) {
            // A time of zero means no date was ever saved, so the dialog shows even when the show
            // flag is false.
            if (time == 0) {
                return true;
            }

            long current = new Date().getTime();
            // Days are whole UTC epoch days. A time saved on day 19000 hides the dialog until the
            // clock reaches day 19001.
            return getDaysOfTime(current) > getDaysOfTime(time) ? show : false;
        }
        return false;
    }

    public void rewriteTime(Context context) {
        time = new Date().getTime();
        context.getSharedPreferences("dialog_config",Context.MODE_PRIVATE).edit().putLong("ad_dialog_date",time).apply();
    }

    private long getDaysOfTime(long time) {
        return time / DateUtils.DAY_IN_MILLIS;
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public String getNextLink(Context context) {
        MMKV mmkv = MMKV.mmkvWithID("dialog_config", MMKV.MULTI_PROCESS_MODE);

        // The default of -1 makes the first call return links[0]. With three links, a stored 2
        // becomes 3 and wraps to 0.
        int index = mmkv.decodeInt("ad_link_id", -1);

        index ++;
        if (index >= links.length) {
            index = 0;
        }
        mmkv.encode("ad_link_id", index);

        if (links.length > index) {
            return links[index];
        }

        return "";
    }
}
