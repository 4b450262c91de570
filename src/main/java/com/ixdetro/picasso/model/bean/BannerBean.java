/*
 * Parses a banner entry from JSON, works out what kind of content it points to, and supplies the
 * shared metadata that lays out and binds banner items. readJson resolves contentMetaInfo from the
 * "type" field, then uses it to parse the nested "value" object into contentBean. getMetaInfo
 * lazily builds one metadata instance whose home holder sizes each banner to the screen and whose
 * item holder loads the thumbnail and, on tap, logs an analytics event before handing the banner
 * to a page switcher. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.androidesk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner
 * 
 */
public class BannerBean extends ItemBean {

    private static final long serialVersionUID = -1569132421529672600L;

    public String             thumbURL;
    public int                module;
    public int                type;                                   // 内容种类
    /**
     * Resolved from "type" in readJson and left null when no content kind matches, in which case
     * contentBean is not parsed.
     */
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    /** 由type决定具体内容 */
    public ItemBean           contentBean;

    @Override
    public ItemMetaInfo<BannerBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        thumbURL = json.optString("thumb");
        module = json.optInt("module");
        String typeString = json.optString("type");
        LogUtil.i(tag, "typeString = " + typeString);
        // A numeric "type" is looked up by number; any other string is looked up by name, and the
        // numeric type is then copied from the match so both forms leave type set.
        if (TextUtils.isDigitsOnly(typeString)) {
            type = json.optInt("type");
            contentMetaInfo = ItemMetaInfo.from(type);
        } else {
            contentMetaInfo = ItemMetaInfo.from(typeString);
            if (contentMetaInfo != null) {
                type = contentMetaInfo.type;
            }
        }
        // contentBean is only parsed when the content kind is known; any failure while parsing
        // "value" is logged and leaves contentBean null rather than failing the whole banner.
        if (contentMetaInfo != null) {
            try {
                contentBean = contentMetaInfo.getItemFromJson(json.optJSONObject("value"));
            } catch (Exception e) {
                e.printStackTrace();
                contentBean = null;
            }
        }
    }

    private static final String tag = "BannerBean";
    private static ItemMetaInfo<BannerBean> sMetaInfo;

    /**
     * Built on the first call and reused afterwards, so every banner shares this one metadata
     * object and its view-holder factories.
     */
    public static ItemMetaInfo<BannerBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<BannerBean>(BannerBean.class, 6, "banner", "banner", R.string.chosen, R.layout.banner_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 2.4f, 5) {
                private static final long serialVersionUID = 4722157740564643445L;

                @Override
                public ItemViewHolder<BannerBean> createHomeItemViewHolder(View itemView, int position, BannerBean dummyItem) {
                    // Width is the screen width minus twice the configured padding and 8 dp on
                    // each side; height follows the aspect ratio plus 40 dp. For example, on a
                    // 1080 px screen where those insets total 48 px, width is 1032, and an aspect
                    // ratio of 2.4 gives 430 px plus the converted 40 dp.
                    int padding = DeviceUtil.dip2px(itemView.getContext(), this.padding * 2);
                    int width = (DeviceUtil.getDisplayW(itemView.getContext()) - padding - 2 * DeviceUtil.dip2px(itemView.getContext(), 8f));
                    int height = (int) (width / BannerBean.getMetaInfo().aspectRatio) + DeviceUtil.dip2px(itemView.getContext(), 40f);
                    int margin = DeviceUtil.dip2px(itemView.getContext(), 8);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    // Only the first banner sits flush at the top; each later one gets an 8 dp top
                    // margin to separate it from the previous one.
                    if (position == 0) {
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        layoutParams.setMargins(0, margin, 0, 0);
                    }
                    itemView.setLayoutParams(layoutParams);
                    return super.createHomeItemViewHolder(itemView, position, dummyItem);
                };

                @Override
                public ItemViewHolder<BannerBean> createItemViewHolder(View itemView, int position, BannerBean dummyItem) {
                    final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
                    return new ItemViewHolder<BannerBean>() {

                        @Override
                        public void updateView(Context context, final int position, final BannerBean item) {
                            // The listener is rebound on every updateView so it captures the
                            // position and item currently shown in this recycled view.
                            thumb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtil.i(BannerBean.tag, " tag = " + itemView.getTag());
                                    String tag = "";
                                    try {
                                        // The analytics tag comes from the parent view's tag; a
                                        // missing parent or tag throws, is logged, and leaves the
                                        // tag empty.
                                        tag = ((View) itemView.getParent()).getTag().toString();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    if(tag == null){
                                        tag = "";
                                    }
                                    LogUtil.i(BannerBean.tag, "tag ＝ " + tag);
                                    AnalysisUtil.eventHasXd("banner_click",  position + "", "", BannerBean.getMetaInfo().module, tag, item.id);
                                    // Navigation is chosen from the item itself; when no switcher
                                    // matches, the tap is logged but nothing opens.
                                    IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(item);
                                    if (pageSwitcher != null) {
                                        pageSwitcher.switchTo(v.getContext(), item);
                                    }
                                }
                            });
                            GlideUtil.loadImage(context,  item.thumbURL , thumb, R.drawable.transparent_bg);
                        }

                    };
                }

            };
        }
        return sMetaInfo;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbURL);
        dest.writeInt(module);
        dest.writeInt(type);
        dest.writeSerializable(contentMetaInfo);
        dest.writeParcelable(contentBean, 0);
        dest.writeInt(resType);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {

        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }

    };

    public BannerBean() {

    }

    private BannerBean(Parcel source) {
        thumbURL = source.readString();
        module = source.readInt();
        type = source.readInt();
        contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) source.readSerializable();
        contentBean = source.readParcelable(ItemBean.class.getClassLoader());
        resType = source.readInt();
        id = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
