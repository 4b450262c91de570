/*
 * Parses a category entry from JSON and supplies the shared metadata that inflates, binds and
 * handles clicks on category items. readJson fills the name, cover, description and tag list, and
 * resolves contentMetaInfo from the numeric "type". getMetaInfo lazily builds one metadata
 * instance whose home click opens CategoryActivity for the tapped item, whose "more" click
 * switches the home pager to its second page, and whose item holder styles the title from the
 * dummy item's content kind. Parcel writing and reading follow the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.androidesk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 * 
 */
public class CategoryBean extends ItemBean {

    private static final long serialVersionUID = -7185979476622102588L;

    public int                type;
    public String             name;
    public String             thumbURL;
    public String             desc;
    /**
     * Initialised once per instance and only appended to, so calling readJson twice on the same
     * object accumulates tags from both calls.
     */
    public ArrayList<String>  tags           = new ArrayList<String>();

    public boolean isSeleted;

    @Override
    public ItemMetaInfo<CategoryBean> metaInfo() {
        return CategoryBean.getMetaInfo();
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        this.type = json.optInt("type");
        name = json.optString("name");
        thumbURL = json.optString("cover");
        desc = json.optString("desc");
        JSONArray jArray = json.optJSONArray("tag");
        if (null != jArray) {
            int size = jArray.length();
            for (int i = 0; i < size; i++) {
                tags.add(jArray.getString(i));
            }
        }
        // The numeric type picks the content kind shown inside the category; an unknown type is
        // only logged and leaves contentMetaInfo null.
        contentMetaInfo = ItemMetaInfo.from(type);
        if (null == contentMetaInfo) {
            LogUtil.w(this, "readJson", "unknown metatype: " + type);
        }
    }

    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    private static ItemMetaInfo<CategoryBean> sMetaInfo;
    /**
     * Built on the first call and reused afterwards, so all categories share one metadata object
     * and its listeners.
     */
    public static ItemMetaInfo<CategoryBean> getMetaInfo() {
        if (null == sMetaInfo) {
            sMetaInfo = new ItemMetaInfo<CategoryBean>(CategoryBean.class, 9, "category", "category", R.string.category, R.layout.category_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 2, 1.7f, 3) {

                private static final long serialVersionUID = 6217580717921618973L;

                @Override
                public View createHomeItemView(LayoutInflater inflater, int position, CategoryBean dummyItem) {
                    return inflater.inflate(R.layout.category_home_item, null);
                }

                @Override
                public View.OnClickListener createHomeItemClickListener(final ArrayList<CategoryBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's tag holds the item's index in items; an untagged view
                            // falls back to index 0, the first category.
                            int index = (v.getTag() == null) ? 0 : (Integer) v.getTag();
                            // The analytics event fires only when the clicked view sits inside a
                            // HomeContentPage; the category page opens in either case, listing
                            // wallpapers.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", index + "", "", CategoryBean.getMetaInfo().module, "home", items.get(index).id);
                            }
                            CategoryActivity.launch(v.getContext(), items.get(index), WpBean.getMetaInfo());
                        }
                    };
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            AnalysisUtil.eventHasXd("home_click_more", CategoryBean.getMetaInfo().module, "", HomeContentPage.tag);
                            // Each guard returns quietly when the home fragment, its pager or its
                            // adapter is missing, or the adapter has no pages; only then does it
                            // move to page 1 with a smooth scroll.
                            if(NavFragmentManager.getHomeFragment() == null){
                                return;
                            }else if(NavFragmentManager.getHomeFragment().getViewPager() == null || NavFragmentManager.getHomeFragment().getAdapter() == null){
                                return;
                            }else if(NavFragmentManager.getHomeFragment().getAdapter().getCount() < 1){
                                return;
                            }
                            NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(1, true);
                        }
                    };
                }
                
                public ItemViewHolder<CategoryBean> createItemViewHolder(View itemView, int position, CategoryBean dummyItem) {
                    final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
                    final ImageView titleBg = (ImageView) itemView.findViewById(R.id.title_bg);
                    final TextView title = (TextView) itemView.findViewById(R.id.title);
                    itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The title style is decided once per holder from the dummy item passed in,
                    // not per bound item: content kind 4 hides the title background, uses the main
                    // text colour and removes the shadow.
                    if (dummyItem.contentMetaInfo.type == 4) {
                        titleBg.setVisibility(View.GONE);
                        title.setTextColor(itemView.getContext().getResources().getColor(R.color.text_main));
                        title.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    }
                    return new ItemViewHolder<CategoryBean>() {
                        @Override
                        public void updateView(Context context, int position, CategoryBean item) {
                            title.setText(item.name);
                            GlideUtil.loadImage(context,  item.thumbURL , thumb, R.drawable.loading_2ratio1);
                        }
                        
                    };
                }
            };

        }
        return sMetaInfo;
    }

    public static final Parcelable.Creator<CategoryBean> CREATOR = new Parcelable.Creator<CategoryBean>() {

        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(thumbURL);
        dest.writeString(desc);
        dest.writeSerializable(tags);
        dest.writeSerializable(contentMetaInfo);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public CategoryBean() {
    }

    private CategoryBean(Parcel source) {
        this.type = source.readInt();
        this.name = source.readString();
        this.thumbURL = source.readString();
        this.desc = source.readString();
        this.tags = (ArrayList<String>) source.readSerializable();
        this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) source.readSerializable();
        this.resType = source.readInt();
        this.id = source.readString();
    }

}
