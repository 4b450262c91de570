/*
 * Models one video wallpaper and the video module's list behaviour. readJson fills the bean from
 * server JSON and copies id into uuid, and the Parcel methods carry it between screens, uuid
 * included. getMetaInfo builds the meta info once; it binds grid rows, opens DetailVideoWpActivity
 * on a click and gives the module no page factories. getUuid and setUuid expose the otherwise
 * private uuid.
 */
package com.ixdetro.picasso.model.bean.videowallpaper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video wallpaper. It opens in its own detail screen (DetailVideoWpActivity). The videos kept
 * on the device are rows of the LitePal table VwBean (DBUtil), found by uuid, the item's id.
 */
public class VwBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = 6142905311273040125L;

    private static ItemMetaInfo<VwBean> sMetaInfo;

    /**
     * Private, unlike the other fields, and reached through getUuid and setUuid; readJson sets it
     * equal to id, so a bean read from JSON has both the same.
     */
    private String uuid;
    public String name;
    public String desc;
    public String thumbURL;
    public String videoURL;
    /** Bytes */
    public long size;
    /** Seconds */
    public int duration;
    public int views;
    public int favs;
    public long atime;
    public UserBean user = new UserBean();
    public ArrayList<String> tags = new ArrayList<String>();

    public VwBean() {
    }

    /**
     * Reads in writeToParcel's order, starting with uuid; both methods must change together or
     * later fields are read from the wrong positions.
     */
    @SuppressWarnings("unchecked")
    private VwBean(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        desc = in.readString();
        thumbURL = in.readString();
        videoURL = in.readString();
        size = in.readLong();
        duration = in.readInt();
        views = in.readInt();
        favs = in.readInt();
        atime = in.readLong();
        tags = in.readArrayList(null);
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        // UserBean's loader lets the platform find UserBean.CREATOR for the nested user.
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(thumbURL);
        dest.writeString(videoURL);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeInt(views);
        dest.writeInt(favs);
        dest.writeLong(atime);
        dest.writeList(tags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeParcelable(user, flags);
    }

    /**
     * Required by the platform under this exact name to rebuild a VwBean from a Parcel.
     */
    public static final Parcelable.Creator<VwBean> CREATOR = new Parcelable.Creator<VwBean>() {
        @Override
        public VwBean createFromParcel(Parcel in) {
            return new VwBean(in);
        }

        @Override
        public VwBean[] newArray(int size) {
            return new VwBean[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        // uuid mirrors id from here on; setUuid can later make them differ, since nothing else
        // ties the two fields together.
        uuid = id;
        name = json.optString("name");
        desc = json.optString("desc");
        thumbURL = json.optString("thumb");
        videoURL = json.optString("video");
        size = json.optLong("size");
        duration = json.optInt("duration");
        views = json.optInt("views");
        favs = json.optInt("favs");
        atime = json.optLong("atime");
        // As in SlBean: missing keys read as empty strings or 0, the user is filled only for a
        // JSON object, and tags are appended, so a second readJson on the same bean repeats them.
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user.readJson(userJson);
        }
        JSONArray tagArray = json.optJSONArray("tag");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.getString(i));
            }
        }
    }

    public static ItemMetaInfo<VwBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Built on first call and shared; the anonymous subclass overrides row binding, clicks
            // and pages.
            sMetaInfo = new ItemMetaInfo<VwBean>(VwBean.class, 40, "videowp", "video",
                    R.string.videowallpaper, R.layout.vw_item, 0,
                    R.color.main_wallpaper, R.drawable.selector_tab_home, 0, R.drawable.selector_nav_videowp,
                    R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 3, 0.667F, 1) {
                private static final long serialVersionUID = 6142905311273040125L;

                @Override
                public ItemViewHolder<VwBean> createItemViewHolder(View view, int position, VwBean item) {
                    // Views are found once per holder; each bind loads the thumbnail with Glide
                    // and sets the title.
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final TextView title = (TextView) view.findViewById(R.id.title);
                    return new ItemViewHolder<VwBean>() {
                        @Override
                        public void updateView(Context context, int position, VwBean bean) {
                            GlideUtil.loadImage(context, bean.thumbURL, thumb);
                            title.setText(bean.name);
                        }
                    };
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<VwBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's tag is taken as its position in items, so tags 0, 1 and 2
                            // on three rows open items 0, 1 and 2, and a row with no tag opens the
                            // first item. A tag that isn't an Integer throws ClassCastException,
                            // and one past the list's end throws IndexOutOfBoundsException.
                            int index = v.getTag() == null ? 0 : (Integer) v.getTag();
                            DetailVideoWpActivity.launch(v.getContext(), items.get(index));
                        }
                    };
                }

                /**
                 * None: the video tab's one page is the recommended videos (HomeContentPage, which
                 * opens a video in its own detail screen); a common list page would open the
                 * common detail pages.
                 */
                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    return new ArrayList<PageWithTabFactory>();
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Empty like getPageFactories, so the names and the factories stay equal in
                    // length.
                    return new ArrayList<String>();
                }
            };
        }
        return sMetaInfo;
    }

    @Override
    public ItemMetaInfo<VwBean> metaInfo() {
        return getMetaInfo();
    }
}
