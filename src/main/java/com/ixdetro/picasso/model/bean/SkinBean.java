package com.ixdetro.picasso.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's current skin (res.skin): a zip of tab and nav icons, used between its online and
 * offline times (milliseconds).
 */
public class SkinBean extends ItemBean {

    private static final long serialVersionUID = 2609387045622337518L;

    public String zip;
    public long onlineTimeMs;
    public long offlineTimeMs;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        zip = json.optString("zip");
        onlineTimeMs = json.optLong("online");
        offlineTimeMs = json.optLong("offline");
    }

    /** Past its offline time: its files can go */
    public boolean isOfflineSkin() {
        return System.currentTimeMillis() > offlineTimeMs;
    }

    /** Within its online and offline times */
    public boolean isValidSkin() {
        long now = System.currentTimeMillis();
        return now >= onlineTimeMs && now <= offlineTimeMs;
    }

    public String zipFileName() {
        return id + ".zip";
    }

    @Override
    public ItemMetaInfo<SkinBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<SkinBean> sMetaInfo;

    public static ItemMetaInfo<SkinBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SkinBean>(SkinBean.class, 0, "skin", "skin", 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0);
        }
        return sMetaInfo;
    }
}
