/*
 * A medal parsed from the server's JSON. Its meta info carries only the class, type and module
 * name, so it serves for parsing; SendTitleResponseBean reads res.medal through
 * getItemListFromJson.
 */
package com.ixdetro.picasso.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A medal a user earns (first check-in, first ad click...): res.medal of the server's answers.
 */
public class MedalBean extends ItemBean {

    private static final long serialVersionUID = -2848436870950113370L;

    public String name;
    public String desc;
    public String icon;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // optString gives an empty string for any missing key, so no field is left null.
        id = json.optString("id");
        name = json.optString("name");
        desc = json.optString("desc");
        icon = json.optString("icon");
    }

    @Override
    public ItemMetaInfo<MedalBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<MedalBean> sMetaInfo;

    public static ItemMetaInfo<MedalBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Only the class, type 0 and the module and short name "medal" are set; every resource
            // value is 0.
            sMetaInfo = new ItemMetaInfo<MedalBean>(MedalBean.class, 0, "medal", "medal", 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0);
        }
        return sMetaInfo;
    }
}
