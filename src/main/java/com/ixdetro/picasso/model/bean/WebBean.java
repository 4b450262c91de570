/*
 * Describes a web-link item that carries only a url, read from the JSON "url" key. Its single
 * shared ItemMetaInfo is built once from fixed constructor arguments and overrides no view
 * methods. Parceling keeps url, resType and id.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public  class WebBean extends ItemBean {
    public String url;

    private static final long serialVersionUID = -5990684258992204825L;

    private static ItemMetaInfo<WebBean> sMetaInfo;
    @Override
    public void readJson(JSONObject json) throws JSONException {
        // A missing "url" key leaves url as the empty string rather than null.
        url = json.optString("url");
    }


    @Override
    public ItemMetaInfo<WebBean> metaInfo() {
        return getMetaInfo();
    }
    public static ItemMetaInfo<WebBean> getMetaInfo(){
        // Only the first call builds the meta info; every later call returns the same object.
        if (sMetaInfo != null) return sMetaInfo;
        sMetaInfo = new ItemMetaInfo<WebBean>(WebBean.class, 22, "web", "web",0,0,0, 0, 0,0,0,0,0,0, -1, -1,1, 0,0) {
            // Gives the anonymous ItemMetaInfo subclass a fixed serialVersionUID, so its
            // serialized form does not depend on a computed one.
            private static final long serialVersionUID = -9165350272459638412L;
        };

        return sMetaInfo;
    }

    /**
     * Record Desc: Implement Parcelable
     */

    public static final Creator<WebBean> CREATOR = new Creator<WebBean>() {
        @Override
        public WebBean createFromParcel(Parcel source) {
            return new WebBean(source);
        }

        @Override
        public WebBean[] newArray(int size) {
            return new WebBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, resType, id must match the private Parcel constructor exactly, or fields
        // are read into the wrong slots.
        dest.writeString(this.url);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public WebBean() {
    }

    private WebBean(Parcel in) {
        this.url = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

}
