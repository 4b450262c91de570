/*
 * Wraps a banner as a column item: readJson parses the whole JSON object as a BannerBean and keeps
 * only the id at column level. getMetaInfo lazily builds one metadata instance whose item holder
 * sizes each thumbnail to half the screen, alternates edge padding between the two columns, and
 * tags the item view with its position. The click listener reads that tag back to find the column,
 * logs home and banner analytics events when inside the home page, then sends the wrapped banner
 * to a page switcher.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ViewUtil;
import com.androidesk.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专栏
 * 
 */
public class ColumnBean extends ItemBean {

    private static final long serialVersionUID = 270622957034469999L;

    public BannerBean         contentBean;

    @Override
    public ItemMetaInfo<ColumnBean> metaInfo() {
        return getMetaInfo();
    }
    @Override
    public void readJson(JSONObject json) throws JSONException {
        this.id = json.optString("id");
        contentBean = new BannerBean();
        // The column reuses the banner parser on the same object, so both the column's and the
        // banner's id come from the same "id" field.
        contentBean.readJson(json);
    }

    
    private static ItemMetaInfo<ColumnBean> sMetaInfo;
    public static ItemMetaInfo<ColumnBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<ColumnBean>(ColumnBean.class, 13, "column", "column", R.string.column, R.layout.column_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 2, 1.6f, 5) {
                private static final long serialVersionUID = -6577093399614390796L;

                @Override
                public ItemViewHolder<ColumnBean> createItemViewHolder(final View itemView, int position, ColumnBean dummyItem) {
                    final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
                    int padding = DeviceUtil.dip2px(itemView.getContext(), 5);
                    // Each thumbnail is half the screen width minus 5 dp, with height set by the
                    // aspect ratio; for example, a 1080 px screen with 5 dp converting to 15 px
                    // gives 525 px wide, and an aspect ratio of 1.6 gives 328 px high.
                    int width = (DeviceUtil.getDisplayW(itemView.getContext()) / 2 - padding);
                    int height = (int) (width / aspectRatio);
                    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
                    int edgePadding = DeviceUtil.dip2px(itemView.getContext(), 10f);
                    // Even positions form the left column and odd positions the right, so the
                    // wider 10 dp padding always lands on the outer screen edge.
                    if (position % 2 == 0) {
                        itemView.setPadding(edgePadding, padding, padding, padding);
                    } else {
                        itemView.setPadding(padding, padding, edgePadding, padding);
                    }
                    thumb.setLayoutParams(rParams);
                    return new ItemViewHolder<ColumnBean>() {
                        @Override
                        public void updateView(final Context context, int position, final ColumnBean item) {
                            // The position is stored as the view's tag so the click listener can
                            // find the matching entry in items.
                            itemView.setTag(position);
                            GlideUtil.loadImageShape(context, item.contentBean.thumbURL, thumb, 1, 1);
                        }
                    };
                }
                
                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<ColumnBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads back the position tag set in updateView; the cast assumes the
                            // tag is an Integer.
                            int index = (int) v.getTag();
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", index + "", "", ColumnBean.getMetaInfo().module, "home", items.get(index).id);
                                AnalysisUtil.eventHasXd("banner_click", index + "", "", BannerBean.getMetaInfo().module, "", items.get(index).id);
                            }
                            ColumnBean columnBean = items.get(index);
                            // Navigation is driven by the wrapped banner, not the column, so the
                            // banner's content type decides which page opens.
                            IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(columnBean.contentBean);
                            if (pageSwitcher != null) {
                                pageSwitcher.switchTo(v.getContext(), columnBean.contentBean);
                            }
                        }
                    };
                }

              
            };
        }
        return sMetaInfo;
    }

    public static final Parcelable.Creator<ColumnBean> CREATOR = new Parcelable.Creator<ColumnBean>() {

        @Override
        public ColumnBean createFromParcel(Parcel source) {
            return new ColumnBean(source);
        }

        @Override
        public ColumnBean[] newArray(int size) {
            return new ColumnBean[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the wrapped banner, resType and id are parceled; the constructor reads them back in
        // this same order.
        dest.writeParcelable(contentBean, flags);
        dest.writeInt(resType);
        dest.writeString(id);
    }

    public ColumnBean() {

    }

    private ColumnBean(Parcel source) {
        contentBean = source.readParcelable(BannerBean.class.getClassLoader());
        resType = source.readInt();
        id = source.readString();
    }

}
