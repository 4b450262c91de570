/*
 * Describes one score-wall app read from the server and where its apk is saved. readJson fills id,
 * name and apkURL from the JSON answer, and getApkFile turns id into the apk's file path. The meta
 * info is built once by getMetaInfo and returned by metaInfo for every instance; it ties the type
 * to its module names and resources.
 */
package com.ixdetro.picasso.model.bean.scorewall;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.androidesk.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app of the score wall: installing it earns the user score. Its apk goes to
 * Const.Dir.SCORE_APK_PATH.
 */
public class SWBean extends DownloadApkBean {

    private static final long serialVersionUID = -2736311810672358437L;

    private static ItemMetaInfo<SWBean> sMetaInfo;

    @Override
    public File getApkFile() {
        // String.format fills the path pattern's format specifier with id, so the apk file is
        // keyed by the app's id.
        return new File(String.format(Const.Dir.SCORE_APK_PATH, id));
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        name = json.optString("name");
        apkURL = json.optString("apk");
    }

    public static ItemMetaInfo<SWBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SWBean>(SWBean.class, 26, "scorewall", "scorewall",
                    R.string.application, 0, 0, R.color.main_application, R.drawable.selector_tab_app, 0,
                    R.drawable.selector_nav_app, R.color.selector_aw_tab_text, R.drawable.selector_btn_bg_app,
                    0, 0, 0, 0, 0f, 0);
        }
        return sMetaInfo;
    }

    @Override
    public ItemMetaInfo<SWBean> metaInfo() {
        return getMetaInfo();
    }
}
