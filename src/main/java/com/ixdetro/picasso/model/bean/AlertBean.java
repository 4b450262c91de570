/*
 * Holds one alert message read from the msg key, with a lazily created shared meta info and
 * Parcelable support.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert通知item
 */
public class AlertBean extends ItemBean {
	
	public String    msg;
	
	@Override
	public void readJson(JSONObject json) throws JSONException {
		// A null object leaves msg as null instead of throwing.
		if(json != null){
			this.msg = json.optString("msg");
		}
	}

	private static ItemMetaInfo<AlertBean> sMetaInfo;
	public static ItemMetaInfo<AlertBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// Created on the first call and then shared by every caller.
			sMetaInfo = new ItemMetaInfo<AlertBean>(AlertBean.class, 23, "alert", "alert", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0.0f, 0) {};
		}
		return sMetaInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes msg, resType and id in the same order the Parcel constructor reads them.
		dest.writeString(this.msg);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}

	public AlertBean() {
	}

	private AlertBean(Parcel in) {
		this.msg = in.readString();
		this.resType = in.readInt();
		this.id = in.readString();
	}

	public static final Parcelable.Creator<AlertBean> CREATOR = new Parcelable.Creator<AlertBean>() {
		public AlertBean createFromParcel(Parcel source) {
			return new AlertBean(source);
		}

		public AlertBean[] newArray(int size) {
			return new AlertBean[size];
		}
	};
}
