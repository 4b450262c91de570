/*
 * Holds an app-upgrade notice parsed from JSON, and can be passed between components as a
 * Parcelable. The home card's OK button starts UpdateUtil.update with the notice URL. Cancel
 * stores the current time under CANCEL_UPGRADE_KEY and hides the card. Each updateView then shows
 * the card only once more than a day has passed since that stored time. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.util.UpdateUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.androidesk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeBean extends ItemBean  {

	private static final long serialVersionUID = -952965164236341220L;
	
	/**
	 * Preference key holding the time of the last dismissal, in milliseconds.
	 */
	public static final String CANCEL_UPGRADE_KEY = "cancel_upgrade_key";
	
	/**
	 * Version codes read from the "force" array; empty when the array is absent.
	 */
	public ArrayList<Integer> forceVersions = new ArrayList<Integer>();
	
	public UpgradeBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. resType and id are not declared
	 * in this class.
	 */
	private UpgradeBean(Parcel source) {
		title = source.readString();
		name = source.readString();
		notice = source.readString();
		url = source.readString();
		code = source.readInt();
		forceNotice = source.readString();
		forceVersions = (ArrayList<Integer>)source.readSerializable();
		resType = source.readInt();
		id = source.readString();
	}
	
	public String title;
	public String name;
	public String notice;
	public String url;
	public int code;
	public String forceNotice;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// The opt getters yield "" or 0 for missing keys, so none of these lines throws.
		name = json.optString("name");
		title = json.optString("title");
		url = json.optString("url");
		notice = json.optString("notice");
		code = json.optInt("code");
		forceNotice = json.optString("fnotice");
		try {
			// When "force" is missing, ja is null and ja.length() throws. The catch swallows that,
			// leaving forceVersions empty. Entries that are not numbers become 0 through optInt.
			JSONArray ja = json.optJSONArray("force");
			for (int i=0;i<ja.length();i++) {
				forceVersions.add(ja.optInt(i));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(this, "force == "+json.optInt("force"));
	}

	/**
	 * Built by the first getMetaInfo call and shared by every UpgradeBean.
	 */
	private static ItemMetaInfo<UpgradeBean> sMetaInfo;

	@Override
	public ItemMetaInfo<UpgradeBean> metaInfo() {
		return getMetaInfo();
	}
	
	public static ItemMetaInfo<UpgradeBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<UpgradeBean>(UpgradeBean.class, 14, "upgrade", "upgrade", 0, R.layout.upgrade, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0, 0) {

                private static final long serialVersionUID = -3393874386765807161L;

                @Override
                public ItemViewHolder<UpgradeBean> createHomeItemViewHolder(final View view, int pos, final UpgradeBean item) {
                	final TextView titleTextView = (TextView)view.findViewById(R.id.upgrade_title);
                	final TextView  descTextView = (TextView)view.findViewById(R.id.upgrade_desc);
                	Button cancelBtn = (Button)view.findViewById(R.id.upgrade_cancel);
                	Button okBtn = (Button)view.findViewById(R.id.upgrade_ok);
                	// Both listeners capture the item passed at holder creation, so OK uses that
                	// item's url even if the holder later binds another item.
                	okBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							UpdateUtil.update(v.getContext(), item.url);
						}
					});
                	cancelBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Storing the time here is what keeps the card hidden on later binds
							// within the next day.
							PrefUtil.putLong(view.getContext(), CANCEL_UPGRADE_KEY, System.currentTimeMillis());
							view.setVisibility(View.GONE);
						}
					});
                    return new ItemViewHolder<UpgradeBean>() {

                        @Override
                        public void updateView(Context context, int pos, UpgradeBean item) {
                        	long lastCancelUpgrade = PrefUtil.getLong(view.getContext(), CANCEL_UPGRADE_KEY, 0); 
                        	// Shown once a day has passed since the last dismissal. With
                        	// the default 0 (never dismissed), the card always shows, also when
                        	// this view was hidden before.
                        	if ((System.currentTimeMillis() - lastCancelUpgrade) > DateUtils.DAY_IN_MILLIS) {
                        		view.setVisibility(View.VISIBLE);
                        		titleTextView.setText(item.title);
                        		descTextView.setText(item.notice);
                        	} else {
                        		// For example, a dismissal two hours ago keeps the card hidden.
                        		view.setVisibility(View.GONE);
                        	}
                        }

                    };
                }
                
                
            };
        }
        return sMetaInfo;
    }
    
    @Override
    public int describeContents() {
    	return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(title);
    	dest.writeString(name);
    	dest.writeString(notice);
    	dest.writeString(url);
    	dest.writeInt(code);
    	dest.writeString(forceNotice);
    	dest.writeSerializable(forceVersions);
    	dest.writeInt(resType);
    	dest.writeString(id);
    }
    
    /**
     * Parcelable looks up this static CREATOR to rebuild beans through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UpgradeBean> CREATOR = new Parcelable.Creator<UpgradeBean>() {

    	@Override
    	public UpgradeBean createFromParcel(Parcel source) {
    		return new UpgradeBean(source);
    	}

    	@Override
    	public UpgradeBean[] newArray(int size) {
    		return new UpgradeBean[size];
    	}
    };
}
