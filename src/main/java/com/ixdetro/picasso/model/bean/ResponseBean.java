/*
 * The message of an action's answer, carried as Serializable or as a parcel that holds only msg.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The res object of a server answer to an action, with the message to show.
 */
public class ResponseBean implements Parcelable, Serializable {

    private static final long serialVersionUID = -5713853127302208470L;

    public String msg;

    public ResponseBean() {
    }

    protected ResponseBean(Parcel in) {
        // Reads msg in the same way writeToParcel writes it.
        msg = in.readString();
    }

    public void readJson(JSONObject json) throws JSONException {
        // A missing msg key gives an empty string, not null.
        msg = json.optString("msg");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
    }
}
