package com.ixdetro.picasso.model.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The comment a reply answers (reply_meta of a comment). parentId is the first comment of the
 * thread, empty for a reply to a top-level comment.
 */
public class ReplyCommentBean implements Serializable {

    private static final long serialVersionUID = 5436702187413981277L;

    public String id;
    public String parentId;
    public String content;

    /**
     * A null object (a comment that answers nothing) leaves the fields as they are.
     */
    public void readJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        parentId = json.optString("parent_id");
        content = json.optString("content");
    }
}
