package com.ixdetro.picasso.model.bean;

import java.util.List;

import org.json.JSONObject;

/**
 * The answer to sending a title: the server's message, whether the receiver now owns the title,
 * and the medals the sender earned.
 */
public class SendTitleResponseBean {

    public String msg;
    public boolean own;
    /** null when the answer has no res */
    public List<MedalBean> medalBeans;

    /**
     * Reads the whole answer: msg at the top, own and medal in res.
     */
    public void readJson(JSONObject json) {
        msg = json.optString("msg");
        JSONObject res = json.optJSONObject("res");
        if (res != null) {
            own = res.optBoolean("own");
            medalBeans = MedalBean.getMetaInfo().getItemListFromJson(res, "medal");
        }
    }
}
