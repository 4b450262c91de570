package com.ixdetro.picasso.model.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A shop link of an item (its "url" array): a name and the address it opens.
 */
public class LinkBean implements Serializable {

    private static final long serialVersionUID = -1173843061925785163L;

    public String name;
    public String url;

    /**
     * The JSON object read into a new object of the class, its fields named as the keys.
     */
    public static <T> T fromJson(Class<T> cls, JSONObject json) {
        return new Gson().fromJson(json.toString(), cls);
    }
}
