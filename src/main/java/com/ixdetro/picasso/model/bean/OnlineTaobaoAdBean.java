/*
 * Ad settings that travel as Serializable or Parcelable. The parcel holds the four fields in a
 * fixed order, which the private constructor reads back.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The shop ad of the detail pages, set from the remote config: hasAd tells whether the channel
 * shows it.
 */
public class OnlineTaobaoAdBean implements Serializable, Parcelable {

    private static final long serialVersionUID = 3311961574069917014L;

    public boolean hasAd;
    public String adName;
    public String adIconUrl;
    public String adURL;

    public OnlineTaobaoAdBean() {
    }

    private OnlineTaobaoAdBean(Parcel in) {
        // The order here must match writeToParcel exactly: the flag byte, then the name, the icon
        // URL and the link.
        hasAd = in.readByte() != 0;
        adName = in.readString();
        adIconUrl = in.readString();
        adURL = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // hasAd is written as a byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte(hasAd ? (byte) 1 : (byte) 0);
        dest.writeString(adName);
        dest.writeString(adIconUrl);
        dest.writeString(adURL);
    }

    public static final Parcelable.Creator<OnlineTaobaoAdBean> CREATOR = new Parcelable.Creator<OnlineTaobaoAdBean>() {
        @Override
        public OnlineTaobaoAdBean createFromParcel(Parcel source) {
            return new OnlineTaobaoAdBean(source);
        }

        @Override
        public OnlineTaobaoAdBean[] newArray(int size) {
            return new OnlineTaobaoAdBean[size];
        }
    };
}
