package com.ixdetro.picasso.model.bean;

import org.json.JSONObject;

/**
 * The code (0 is success) and message of a server answer.
 */
public class HttpCodeBean {

    public int code;
    public String msg;

    /**
     * The code and msg of the answer; null when it is not JSON or carries no code.
     */
    public static HttpCodeBean getCodeBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("code")) {
                return null;
            }
            HttpCodeBean bean = new HttpCodeBean();
            bean.code = object.optInt("code");
            bean.msg = object.optString("msg");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
