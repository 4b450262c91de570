/*
 * Stands as a placeholder for an ad slot in an item list and carries no data of its own. Its
 * shared ItemMetaInfo binds each slot to the ad_gdt_item layout. Every bind asks ADTool's native
 * wrapper to load a native ad view into the slot's fl_ad_container frame. Parceling keeps the
 * inherited flags, file path, resType and id, written and read in the same order.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;

import org.json.JSONException;
import org.json.JSONObject;

public class AdGdtBean extends EntityItemBean {

    private static final long serialVersionUID = -5237141671655539663L;
    private static ItemMetaInfo<AdGdtBean> sMetaInfo;

    /**
     * JSON input is ignored, so the bean keeps whatever fields it was created with.
     */
    @Override
    public void readJson(JSONObject json) throws JSONException {

    }


    @Override
    public ItemMetaInfo<AdGdtBean> metaInfo() {
        return getMetaInfo();
    }

    private static int lastIndex = -1;

    public static ItemMetaInfo<AdGdtBean> getMetaInfo() {
        // Builds the meta info on the first call only and returns the cached instance afterwards.
        if (sMetaInfo != null) return sMetaInfo;
        sMetaInfo = new ItemMetaInfo<AdGdtBean>(AdGdtBean.class,
                1128, "ad", "ad", R.string.ad_recommend,
                R.layout.ad_gdt_item,
                R.layout.wp_local_item,
                R.color.main_wallpaper, R.drawable.selector_tab_home, //home item
                R.drawable.wp_album, R.drawable.selector_nav_wp,//wallpaper tab
                R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp, //wp color
                0, 0, 1, 1, 0f,0) {
            @Override
            public View createItemView(LayoutInflater inflater, int position, AdGdtBean item) {
                return super.createItemView(inflater, position, item);
            }

            @Override
            public ItemViewHolder<AdGdtBean> createItemViewHolder(View view, int position,
                                                                  AdGdtBean item) {

                // The holder caches nothing, so each updateView finds the container again from the
                // view captured here.
                return new ItemViewHolder<AdGdtBean>() {
                    @Override
                    public void updateView(Context context, int position, AdGdtBean bean) {
                        // The bean and position are not used, so every ad slot is filled the same
                        // way.
                        FrameLayout adContainer = view.findViewById(R.id.fl_ad_container);
                        // The context must be an Activity or this cast throws ClassCastException.
                        // Each bind starts a new load, so rebinding the same row loads an ad
                        // again.
                        ADTool.getADTool().getManager().getNativeWrapper().loadNativeView((Activity) context,adContainer);
                    }
                };

            }

        };
        return sMetaInfo;
    }

    /**
     * Record Desc: Implement Parcelable
     */

    public static final Creator<AdGdtBean> CREATOR = new Creator<AdGdtBean>() {
        @Override
        public AdGdtBean createFromParcel(Parcel source) {
            return new AdGdtBean(source);
        }

        @Override
        public AdGdtBean[] newArray(int size) {
            return new AdGdtBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that the Parcel constructor reads: isSelected, isAd, filePath,
        // resType, id.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public AdGdtBean() {
    }

    protected AdGdtBean(Parcel in) {
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }
}
