package com.ixdetro.picasso.model.bean;

import com.ixdetro.picasso.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subject: an editor's page about a theme, shown as a web page. Detail pages list the subjects
 * holding the item (res.subject of the comment answer).
 */
public class SubjectBean extends ItemBean {

    private static final long serialVersionUID = -6386905563807416291L;

    public String title;
    public String desc;
    public String thumbURL;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        title = json.optString("name");
        desc = json.optString("desc");
        thumbURL = json.optString("cover");
    }

    /**
     * The subject's web page.
     */
    public String detailURL() {
        return Const.URL.HOST + "/web/subject/" + id;
    }

    @Override
    public ItemMetaInfo<SubjectBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<SubjectBean> sMetaInfo;

    public static ItemMetaInfo<SubjectBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SubjectBean>(SubjectBean.class, 8, "subject", "subject", 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0);
        }
        return sMetaInfo;
    }
}
