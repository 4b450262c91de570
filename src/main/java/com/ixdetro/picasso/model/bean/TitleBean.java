package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A title one user can send to another under a comment: res.title of the server's answers.
 */
public class TitleBean extends ItemBean {

    private static final long serialVersionUID = 7052375829146113928L;

    public String name;
    public String desc;

    /** The titles that can be sent, as last loaded by requestTitle */
    private static List<TitleBean> sTitles = new ArrayList<TitleBean>();

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        name = json.optString("name");
        desc = json.optString("desc");
    }

    @Override
    public ItemMetaInfo<TitleBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<TitleBean> sMetaInfo;

    public static ItemMetaInfo<TitleBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<TitleBean>(TitleBean.class, 0, "title", "title", 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0);
        }
        return sMetaInfo;
    }

    /**
     * Loads the titles that can be sent from the server; a failed request keeps the ones loaded
     * before.
     */
    public static void requestTitle(Context context) {
        HttpClientSingleton.getInstance().get(context, UrlUtil.getTitleListUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                List<TitleBean> titles = getMetaInfo().getItemListFromJson(content);
                if (!titles.isEmpty()) {
                    sTitles = titles;
                }
            }
        });
    }

    /**
     * The titles that can be sent; empty until requestTitle has loaded them.
     */
    public static List<TitleBean> getTitles() {
        return sTitles;
    }
}
