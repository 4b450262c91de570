/*
 * Holds one user's profile as the server sends it and moves it between screens. readJson maps the
 * JSON keys onto the fields, and readString unwraps a whole answer and turns an error code into
 * HttpCodeException. The Parcel constructor and writeToParcel carry the declared fields plus id
 * and resType in one fixed order. SlBean and VwBean embed a UserBean and parcel it through
 * CREATOR.
 */
package com.ixdetro.picasso.model.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.TitleBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the content server: the logged-in one, a comment's or an item's author.
 */
public class UserBean extends ItemBean {

    private static final long serialVersionUID = -8225468669709262380L;

    public String name;
    public String avatar;
    public String gender;
    public int score;
    /** The level's name for the score */
    public String level;
    /** The server's word on VIP; it never says so */
    public boolean vip;
    public String email;
    /** The platform of a social login; empty for a device's user */
    public String open;
    public ArrayList<MedalBean> medals = new ArrayList<MedalBean>();
    public ArrayList<TitleBean> titles = new ArrayList<TitleBean>();

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Missing keys give empty strings, 0 or false through the opt methods; medals and titles
        // are replaced by new lists from the item meta infos, not appended to.
        id = json.optString("id");
        name = json.optString("name");
        avatar = json.optString("avatar");
        gender = json.optString("gender");
        score = json.optInt("score");
        level = json.optString("level");
        vip = json.optBoolean("vip");
        email = json.optString("email");
        open = json.optString("open");
        medals = MedalBean.getMetaInfo().getItemListFromJson(json, "medal");
        titles = TitleBean.getMetaInfo().getItemListFromJson(json, "title");
    }

    /**
     * The user of a login or user answer (res.user). A code other than 0 throws
     * HttpCodeException with the server's message; an answer without a user throws
     * JSONException.
     */
    public static UserBean readString(String json) throws HttpCodeException, JSONException {
        JSONObject answer = new JSONObject(json);
        // optInt reads a missing code as 0, so an answer without "code" counts as success; e.g.
        // {"code":1,"msg":"x"} throws HttpCodeException carrying "x".
        if (answer.optInt("code") != 0) {
            throw new HttpCodeException(answer.optString("msg"));
        }
        // A null result is turned into JSONException, so this method returns a non-null user or
        // throws.
        UserBean user = getMetaInfo().getItemFromJson(json);
        if (user == null) {
            throw new JSONException("no user in the answer");
        }
        return user;
    }

    @Override
    public ItemMetaInfo<UserBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<UserBean> sMetaInfo;

    public static ItemMetaInfo<UserBean> getMetaInfo() {
        // Built on first use and then shared by every UserBean's metaInfo().
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<UserBean>(UserBean.class, 201, "user", "user", 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0);
        }
        return sMetaInfo;
    }

    public UserBean() {
    }

    @SuppressWarnings("unchecked")
    private UserBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        gender = in.readString();
        score = in.readInt();
        level = in.readString();
        vip = in.readByte() != 0;
        email = in.readString();
        open = in.readString();
        // The unchecked casts hold because writeToParcel writes these two ArrayLists with
        // writeSerializable; each MedalBean and TitleBean must be Serializable for that write to
        // succeed.
        medals = (ArrayList<MedalBean>) in.readSerializable();
        titles = (ArrayList<TitleBean>) in.readSerializable();
        resType = in.readInt();
    }

    /**
     * The order must match UserBean(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeInt(score);
        dest.writeString(level);
        dest.writeByte(vip ? (byte) 1 : (byte) 0);
        dest.writeString(email);
        dest.writeString(open);
        dest.writeSerializable(medals);
        dest.writeSerializable(titles);
        dest.writeInt(resType);
    }

    /**
     * Found by readParcelable in SlBean and VwBean, which pass UserBean's class loader so the
     * platform can reach this field.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
