package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the content server (a wallpaper, an album, a banner...). Each kind describes its
 * module through its {@link ItemMetaInfo}, which parses it from JSON and builds its views.
 */
public abstract class ItemBean implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUID = -3204683766325436105L;

    public String id;
    /**
     * The type number of the meta info that parsed the item; 0 for placeholders and items made
     * in code, 1128 for list ads.
     */
    public int resType;
    /** Set on the ad entries put into a list between the items */
    public boolean isAdBean;

    /**
     * Fills the fields from the item's JSON object.
     */
    public abstract void readJson(JSONObject json) throws JSONException;

    /**
     * The meta info of the item's kind; null for kinds that are never listed on their own.
     */
    public ItemMetaInfo metaInfo() {
        return null;
    }

    /**
     * A copy of the item with the same field values (lists and beans inside are shared).
     */
    public ItemBean cloneObj() {
        try {
            return (ItemBean) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Kinds with their own fields write them in their own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resType);
        dest.writeString(id);
    }
}
