/*
 * Holds an avatar category's id and display name, read from the JSON "id" and "name" keys. It
 * parcels id, name and resType in that order, and the private constructor reads them back in the
 * same order.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.os.Parcel;

import com.ixdetro.picasso.model.bean.ItemBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCategoryBean extends ItemBean {


    public String name;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Missing keys leave the id and name as empty strings rather than null.
        id = json.optString("id");
        name = json.optString("name");
    }

    /**
     * Record Desc： Implement Parcelable
     */

    public static final Creator<AvatarCategoryBean> CREATOR = new Creator<AvatarCategoryBean>() {
        @Override
        public AvatarCategoryBean createFromParcel(Parcel source) {
            return new AvatarCategoryBean(source);
        }

        @Override
        public AvatarCategoryBean[] newArray(int size) {
            return new AvatarCategoryBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the private Parcel constructor, which reads id, name and resType
        // one after another.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.resType);
    }

    public AvatarCategoryBean() {
    }

    private AvatarCategoryBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.resType = in.readInt();
    }
}
