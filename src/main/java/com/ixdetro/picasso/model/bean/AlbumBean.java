/*
 * Models an album parsed from server JSON and shows it in lists. readJson fills the fields,
 * appends tags and links, and resolves contentMetaInfo from the numeric type, so views can label
 * the album by the kind of item it holds. getMetaInfo lazily builds one shared ItemMetaInfo whose
 * view holders size each row to the screen and bind the cover and text. The favorite button's
 * clicks go to analytics first and are then handed to FavAlbumHomeButton, whose callback writes
 * the new state back into isFav. Instances pass between screens as Parcelables, so writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.FavAlbumHomeButton;
import com.ixdetro.picasso.view.common.FavUpdateListener;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑
 * 
 */
public class AlbumBean extends ItemBean
{
    private static final long           serialVersionUID = 8741764901076893528L;
    public String                       title;
    public int                          type;
    public String                       desc;
    public String                       thumbURL;
    public String                       largerThumbURL;
    public Date                         dateTime;
    public int                          favs;
    /**
     * Read from "isfav" and later overwritten by the FavUpdateListener callback after a toggle, so
     * it follows what the favorite button shows.
     */
    public boolean                      isFav;
    public UserBean                     userBean;
    /**
     * readJson resets this to false, so it is only true if something sets it after parsing or a
     * Parcel copy carries it; it decides which analytics call the favorite button makes.
     */
    public boolean                      isfeed;
    public ArrayList<String>            tags             = new ArrayList<String>();
    public ArrayList<LinkBean>          links            = new ArrayList<LinkBean>();
    /**
     * readJson never fills this list; it only travels through the Parcel.
     */
    public ArrayList<ItemBean>          contents         = new ArrayList<ItemBean>();
    /**
     * 专辑所包含的原素的元信息，{@link #type}字段可指定
     */
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    
    /**
     * Missing keys fall back to the empty string, 0 or false from the opt getters rather than
     * throwing; a url element that is not a JSON object makes getJSONObject throw JSONException.
     */
    @Override
    public void readJson(JSONObject json) throws JSONException
    {
        this.id = json.optString("id");
        this.title = json.optString("name");
        this.type = json.optInt("type");
        this.desc = json.optString("desc");
        isfeed = false;
        isFav = json.optBoolean("isfav");
        
        JSONObject userJson = json.optJSONObject("user");
        userBean = UserBean.getMetaInfo().getItemFromJson(userJson);
        thumbURL = json.optString("cover");
        largerThumbURL = json.optString("lcover");        
        // atime goes straight into Date(long), so it is taken as milliseconds since the epoch; a
        // missing value gives 0, which is the epoch itself.
        long date = json.optLong("atime");
        dateTime = new Date(date);
        favs = json.optInt("favs");
        
        // Tags and links are appended to the lists created at construction and are not cleared
        // first, so parsing twice into one instance doubles them.
        JSONArray tagsJson = json.optJSONArray("tag");
        if (tagsJson != null)
        {
            int length = tagsJson.length();
            for(int i = 0; i < length; i++)
            {
                tags.add(tagsJson.getString(i));
            }
        }
        JSONArray urlsJson = json.optJSONArray("url");
        if (urlsJson != null)
        {
            int length = urlsJson.length();
            for(int i = 0; i < length; i++)
            {
                JSONObject url = urlsJson.getJSONObject(i);
                links.add(LinkBean.fromJson(LinkBean.class, url));
            }
        }
        // When type matches no known meta info this stays null, and both updateView and the item
        // click listener check for that null.
        contentMetaInfo = ItemMetaInfo.from(type);
        if (contentMetaInfo == null) {    // 判断元信息是否存在
            LogUtil.w(this, "readJson", "unknown metatype: " + type);        
        }
    }
    
    /**
     * Inflates a standalone relevant_item row with the cover, the title and a fixed album label;
     * tapping it opens AlbumDetailActivity with this album and the metainfo the caller passed, not
     * contentMetaInfo.
     */
    public <T extends ItemBean> View createRelevantView(final Context context, ItemMetaInfo<T> metainfo)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.relevant_item, null);
        ImageView thumb = (ImageView) view.findViewById(R.id.relevant_thumb);
        TextView type = (TextView) view.findViewById(R.id.relevant_type);
        TextView name = (TextView) view.findViewById(R.id.relevant_title);
        GlideUtil.loadImage(context, thumbURL, thumb);
        name.setText(title);
        type.setText("专辑");
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlbumDetailActivity.launch(context, AlbumBean.this, metainfo);
            }
        });
        return view;
    }

    /**
     * Returns the shared instance from getMetaInfo, so every AlbumBean reports the same object.
     */
    @Override
    public ItemMetaInfo<AlbumBean> metaInfo()
    {
        return getMetaInfo();
    }
    private static ItemMetaInfo<AlbumBean> sMetaInfo;
    /**
     * Built on the first call and cached in sMetaInfo; later calls return that same object with
     * its anonymous overrides.
     */
    public static ItemMetaInfo<AlbumBean> getMetaInfo()
    {
        if (sMetaInfo == null) {

            sMetaInfo = new ItemMetaInfo<AlbumBean>(AlbumBean.class, 
                    7, "album", "album", R.string.album, 
                    R.layout.album_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 3.6f, 1) 
            {
                private static final long serialVersionUID = 9119333969710232932L;

                @Override
                public View createItemView(LayoutInflater inflater, int position, AlbumBean item) 
                {                
                    return super.createItemView(inflater, position, item);
                }
                
                @Override
                public ItemViewHolder<AlbumBean> createHomeItemViewHolder(View itemView, int position, AlbumBean item)
                {
                    // Row width is the screen width minus an 8dp gap, and height follows
                    // aspectRatio. At density 3 on a 1080px screen the gap is 24px and the width
                    // 1056; with an aspectRatio of 3.6 the height is 293.
                    int interval = DeviceUtil.dip2px(itemView.getContext(), 8);
                    int itemWidth = DeviceUtil.getDisplayW(itemView.getContext()) - interval;
                    int itemHeight = (int) (itemWidth / aspectRatio);
                    LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    // Only the first row gets no top margin, so the 8dp gap falls between rows and
                    // not above the list.
                    if(position == 0){
                    	itemParam.setMargins(0, 0, 0, 0);
                    }else{
                    	itemParam.setMargins(0, interval, 0, 0);
                    }
                    itemView.setLayoutParams(itemParam);
                  
                    return getAlbumBeanItemViewHolder(itemView, itemHeight);
                }
                
                @Override
                public ItemViewHolder<AlbumBean> createItemViewHolder(View itemView, int position, AlbumBean item)
                {
                    // Uses the same height rule as the home holder but leaves the row's own layout
                    // params alone.
                    int interval = DeviceUtil.dip2px(itemView.getContext(), 8);
                    int height = (int) ((DeviceUtil.getDisplayW(itemView.getContext()) - interval) / aspectRatio);
                    return getAlbumBeanItemViewHolder(itemView, height);
                }
                
                // Finds the child views once, so updateView can rebind them each time the row is
                // reused.
                private ItemViewHolder<AlbumBean> getAlbumBeanItemViewHolder(View itemView, int height){
                	final ImageView thumb = (ImageView) itemView.findViewById(R.id.album_thumb);
                	// Makes the cover a square whose side equals the row height; this is skipped
                	// when the height is not positive.
                	if(height > 0){
	                	RelativeLayout.LayoutParams IVParams = new RelativeLayout.LayoutParams(thumb.getLayoutParams());
	                	IVParams.width = height;
	                	IVParams.height = height;
	                    thumb.setLayoutParams(IVParams);
                	}
                    final TextView type = (TextView) itemView.findViewById(R.id.album_type);
                    final ImageView typeIcon = (ImageView) itemView.findViewById(R.id.album_type_icon);
                    final TextView title = (TextView) itemView.findViewById(R.id.album_title);
                    final TextView desc = (TextView) itemView.findViewById(R.id.album_desc);
                    final FavAlbumHomeButton favBtn = (FavAlbumHomeButton) itemView.findViewById(R.id.fav_album_home_btn);
                    return new ItemViewHolder<AlbumBean>(){
                    	
                    	@Override
                    	public void updateView(Context context, int position, AlbumBean item)
                    	{
                    		GlideUtil.loadImage(context, item.thumbURL, thumb);
                    		title.setText(item.title);
                    		desc.setText(item.desc);
                    		// The label joins the content type's name with 专辑; when
                    		// contentMetaInfo is null, neither the label nor the icon is set here.
                    		if(item.contentMetaInfo != null)
                    		{
                    			type.setText(context.getResources().getString(item.contentMetaInfo.nameResId) + "专辑");
                    			typeIcon.setImageResource(item.contentMetaInfo.iconResId);
                    		}
                    		favBtn.updateFavUI(item.isFav);
                    		// Tagging the button with the current item lets the shared listener
                    		// act on whichever album this reused row now shows.
                    		favBtn.setTag(item);
                    		favBtn.setOnClickListener(favBtnOnClickListener);
                    	}
                    	
                    	// Created once per holder; it reads the album from the clicked view's tag
                    	// instead of capturing one item.
                    	private View.OnClickListener favBtnOnClickListener = new View.OnClickListener()
                        {              
                            @Override
                            public void onClick(View v)
                            {
                                final AlbumBean bean = (AlbumBean) v.getTag();
                                // isFav still holds the state before the toggle, so a currently
                                // faved album reports "unlike". Feed albums whose content type is
                                // 1 report through the event-URL call. All others report through
                                // eventLike with both module names (none for an unknown type).
                                if (bean.type == 1 && bean.isfeed)
                                {
                                    if (bean.isFav)
                                    {
                                        AnalysisUtil.eventHasEventURL("cl_al_unlike", bean.id);
                                    }
                                    else
                                    {
                                        AnalysisUtil.eventHasEventURL("cl_al_like", bean.id);
                                    }
                                }
                                else
                                {
                                    AnalysisUtil.eventLike(
                                            bean.isFav, 
                                            bean.contentMetaInfo == null ? null : bean.contentMetaInfo.module,
                                            bean.metaInfo().module, 
                                            bean.id);
                                }
                                // updateData performs the toggle, and its callback stores the
                                // result in the bean so a later bind shows it through updateFavUI.
                                FavAlbumHomeButton clickedBtn = (FavAlbumHomeButton) v;
                                clickedBtn.updateData(bean, new FavUpdateListener()
                                {              
                                    @Override
                                    public void updateFav(boolean isFav)
                                    {
                                        bean.isFav = isFav;
                                    }
                                });
                            }
                        };
                    };
                }

                // Each clicked row's tag must hold its Integer position in datas; a missing tag or
                // an out-of-range position throws.
                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<AlbumBean> datas)
                {
                    return new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 首页点击统计
                            final int tagPos = (Integer) v.getTag();                            
                            // Home analytics fire only when the row sits inside a HomeContentPage,
                            // and they log the position as a string, such as "3".
                            if(ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)){
                                AnalysisUtil.eventHasXd("home_click", (tagPos + ""), "",
                                        AlbumBean.getMetaInfo().module, "home", datas.get(tagPos).id);
                            }
                            
                            final AlbumBean bean = datas.get(tagPos);
                            // Resolves the content meta info again if it is still null, so the
                            // detail screen gets whatever ItemMetaInfo.from returns for the type.
                            if (bean.contentMetaInfo == null) {
                                bean.contentMetaInfo = ItemMetaInfo.from(bean.type);
                            }
                            AlbumDetailActivity.launch(v.getContext(), bean, bean.contentMetaInfo);
                        }
                    };
                }

                @Override
                public View.OnClickListener createMoreClickListener()
                {
                    return new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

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

    /**
     * The write order must match the private Parcel constructor exactly. type is written twice and
     * read twice, so both positions must stay. A null dateTime is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.desc);
        dest.writeString(this.thumbURL);
        dest.writeString(this.largerThumbURL);
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeInt(this.favs);
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userBean, flags);
        dest.writeByte(this.isfeed ? (byte) 1 : (byte) 0);
        // The lists and contentMetaInfo go through Java serialization, so they and their elements
        // must be Serializable.
        dest.writeSerializable(this.tags);
        dest.writeSerializable(this.links);
        dest.writeSerializable(this.contents);
        dest.writeSerializable(this.contentMetaInfo);
        dest.writeInt(this.type);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    /**
     * Reads in the same order that writeToParcel writes. A -1 date becomes null, and the second
     * type read replaces the first with the same value.
     */
    private AlbumBean(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.desc = in.readString();
        this.thumbURL = in.readString();
        this.largerThumbURL = in.readString();
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        this.favs = in.readInt();
        this.isFav = in.readByte() != 0;
        // UserBean's class loader is passed so the nested Parcelable can be recreated.
        this.userBean = in.readParcelable(UserBean.class.getClassLoader());
        this.isfeed = in.readByte() != 0;
        this.tags = (ArrayList<String>) in.readSerializable();
        this.links = (ArrayList<LinkBean>) in.readSerializable();
        this.contents = (ArrayList<ItemBean>) in.readSerializable();
        this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
        this.type= in.readInt();
        this.resType= in.readInt();
        this.id= in.readString();
    }

    public AlbumBean() {
    }

    /**
     * Android looks up this public static CREATOR to rebuild AlbumBean objects from a Parcel.
     */
    public static final Parcelable.Creator<AlbumBean> CREATOR = new Parcelable.Creator<AlbumBean>() {
        public AlbumBean createFromParcel(Parcel source) {
            return new AlbumBean(source);
        }

        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };
}
