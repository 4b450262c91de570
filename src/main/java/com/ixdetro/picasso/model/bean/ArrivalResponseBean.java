/*
 * Extends the base response with a score and a level, which are parsed from JSON and parcelled
 * after the base fields.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到达的回执
 */
public class ArrivalResponseBean extends ResponseBean
{
    private static final long serialVersionUID = 1499351549963615427L;
    
    public int score;
    public String level;
    
    @Override
    public void readJson(JSONObject json) throws JSONException
    {
        // The base fields are parsed first; a missing score gives 0 and a missing level gives an
        // empty string.
        super.readJson(json);
        this.score = json.optInt("score");
        this.level = json.optString("level");
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first and the Parcel constructor calls super(in) first, which
        // keeps the two aligned; score and level must follow in this same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.score);
        dest.writeString(this.level);
    }
    
    public ArrivalResponseBean() {
    }
    
    protected ArrivalResponseBean(Parcel in) {
        super(in);
        this.score = in.readInt();
        this.level = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<ArrivalResponseBean> CREATOR = new Parcelable.Creator<ArrivalResponseBean>() {
        public ArrivalResponseBean createFromParcel(Parcel source) {
            return new ArrivalResponseBean(source);
        }
        
        public ArrivalResponseBean[] newArray(int size) {
            return new ArrivalResponseBean[size];
        }
    };
}
