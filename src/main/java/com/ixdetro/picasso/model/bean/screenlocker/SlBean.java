/*
 * Models one screen locker theme and the screen locker module's list, page and local-storage
 * behaviour. readJson fills a bean from server JSON, the Parcel methods carry it between screens,
 * and getDownLoadFile names the zip the theme is saved as under LOCAL_SL. getMetaInfo builds an
 * anonymous ItemMetaInfo once, and it does several jobs: it binds list and local rows, supplies
 * the category, new and hot page factories, inflates the detail header and bottom bar, and scans
 * LOCAL_SL for downloaded zips. The page factories are cached in a static list until
 * initPageFactory clears it.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.StrUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen locker theme: its package (zipURL) is downloaded to getDownLoadFile() and applied by
 * the locker.
 */
public class SlBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = -6013257398143355283L;

    /** Where the themes' packages are kept */
    private static final String LOCAL_SL = Const.Dir.ROOT + File.separator + "screenlocker";

    private static ItemMetaInfo<SlBean> sMetaInfo;
    /**
     * Shared by every caller of getPageFactories, whatever Context it passes; it stays built until
     * initPageFactory sets it back to null.
     */
    private static List<PageWithTabFactory> sPageFactories;

    public String name;
    public String desc;
    public String thumbURL;
    public String imageURL;
    public String zipURL;
    /** Bytes */
    public long size;
    public int rank;
    public long atime;
    /**
     * Both start non-null so readJson can fill the user and append tags directly; readJson adds to
     * tags rather than replacing them, so reading JSON twice into one bean repeats the tags.
     */
    public UserBean user = new UserBean();
    public ArrayList<String> tags = new ArrayList<String>();

    public SlBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must be changed the same way in the other, or every later value is read from
     * the wrong position.
     */
    @SuppressWarnings("unchecked")
    private SlBean(Parcel in) {
        name = in.readString();
        desc = in.readString();
        thumbURL = in.readString();
        imageURL = in.readString();
        zipURL = in.readString();
        size = in.readLong();
        rank = in.readInt();
        atime = in.readLong();
        tags = in.readArrayList(null);
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        // UserBean's class loader lets the platform find UserBean.CREATOR to rebuild the nested
        // user that writeParcelable wrote.
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(thumbURL);
        dest.writeString(imageURL);
        dest.writeString(zipURL);
        dest.writeLong(size);
        dest.writeInt(rank);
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
     * The platform looks up this public static field named CREATOR when a Parcel holds an SlBean,
     * so its name and modifiers can't change.
     */
    public static final Parcelable.Creator<SlBean> CREATOR = new Parcelable.Creator<SlBean>() {
        @Override
        public SlBean createFromParcel(Parcel in) {
            return new SlBean(in);
        }

        @Override
        public SlBean[] newArray(int size) {
            return new SlBean[size];
        }
    };

    /** Where the theme's package is downloaded to. */
    public File getDownLoadFile() {
        // The file is named id + ".zip" inside LOCAL_SL, e.g. id 42 gives screenlocker/42.zip;
        // loadLocalItems recovers the id from that name, so the two must change together.
        return new File(LOCAL_SL, id + ".zip");
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Missing keys don't throw here: optString yields an empty string and optLong or optInt
        // yield 0.
        id = json.optString("id");
        name = json.optString("name");
        desc = json.optString("desc");
        thumbURL = json.optString("thumb");
        imageURL = json.optString("img");
        zipURL = json.optString("zip");
        size = json.optLong("size");
        rank = json.optInt("rank");
        atime = json.optLong("atime");
        JSONObject userJson = json.optJSONObject("user");
        // The user is filled only when "user" is a JSON object; otherwise the empty UserBean from
        // the field initializer stays.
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

    public static ItemMetaInfo<SlBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Built on first call and then returned to every caller; the anonymous subclass
            // supplies the screen locker's own views, pages and local scan.
            sMetaInfo = new ItemMetaInfo<SlBean>(SlBean.class, 3, "screenlocker", "sl",
                    R.string.screenlocker, R.layout.sl_item, R.layout.sl_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_home, 0, 0,
                    R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 3, 0.667F, 1) {
                private static final long serialVersionUID = -6013257398143355283L;

                @Override
                public ItemViewHolder<SlBean> createItemViewHolder(View view, int position, SlBean item) {
                    // The view is looked up once when the holder is made, and updateView reuses it
                    // each time the row is bound to another theme.
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    return new ItemViewHolder<SlBean>() {
                        @Override
                        public void updateView(Context context, int position, SlBean bean) {
                            GlideUtil.loadImage(context, bean.thumbURL, thumb);
                        }
                    };
                }

                /** A local theme shows its name. */
                @Override
                public ItemViewHolder<SlBean> createLocalItemViewHolder(View view, int position, SlBean item, LocalItemListAdapter<SlBean> adapter) {
                    final TextView title = (TextView) view.findViewById(R.id.title);
                    final View cover = view.findViewById(R.id.cover);
                    return new ItemViewHolder<SlBean>() {
                        @Override
                        public void updateView(Context context, int position, SlBean bean) {
                            title.setText(bean.name);
                            // GONE rather than INVISIBLE, so an unselected row's cover takes no
                            // space.
                            cover.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        // Order matters: it must match the names in getPageFactoriesIndexNames
                        // (category, new, hot) position by position; the new and hot lists both
                        // read the module's item list URL.
                        sPageFactories.add(CategoryPage.getFactory(this));
                        sPageFactories.add(ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(this, UrlUtil.getItemListUrl(module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // A fresh list each call, so a caller may change it without touching the next
                    // call's result.
                    return new ArrayList<String>(Arrays.asList("category", "new", "hot"));
                }

                @Override
                public View createDetailHeader(Context context, SlBean item, DetailPage<SlBean> page) {
                    // The root view of sl_detail_header must be an SlDetailHeader, or this cast
                    // throws ClassCastException.
                    SlDetailHeader header = (SlDetailHeader) LayoutInflater.from(context).inflate(R.layout.sl_detail_header, null);
                    header.init(item, page);
                    return header;
                }

                @Override
                public View createDetailBottomBar(Context context, SlBean item, DownLoadFinishListener listener, DetailPage<SlBean> page) {
                    // Same rule as the header: the root of sl_detail_bottom_bar must be an
                    // SlDetailBottomBar; the listener passed in is handed on to the bar.
                    SlDetailBottomBar bar = (SlDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.sl_detail_bottom_bar, null);
                    bar.setItem(item, page);
                    bar.setFinishListener(listener);
                    return bar;
                }

                /**
                 * The downloaded themes (*.zip named by id), newest first; the name shown is the
                 * id.
                 */
                @Override
                public void loadLocalItems(Context context, LocalPage.LoadItemListener<SlBean> listener) {
                    new LocalItemsLoadTask<SlBean>(context, listener) {
                        @Override
                        protected ArrayList<SlBean> doInBackground(Void... params) {
                            // listFiles returns null when LOCAL_SL doesn't exist, isn't a
                            // directory or can't be read; the scan then stops and returns mItems
                            // as it is.
                            File[] files = new File(LOCAL_SL).listFiles();
                            if (files == null) {
                                return mItems;
                            }
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    // The arguments are swapped to sort by last modified time,
                                    // newest first: for times 100 and 200, compare(100, 200) gives
                                    // a positive value, so the file at 200 comes first.
                                    return Long.compare(f2.lastModified(), f1.lastModified());
                                }
                            });
                            for (File file : files) {
                                // Files other than .zip, and zero-length ones, are skipped and
                                // never show as themes.
                                if (!file.getName().endsWith(".zip") || file.length() == 0) {
                                    continue;
                                }
                                SlBean bean = new SlBean();
                                // StrUtil.getSubStrBeforeLast with "." takes the id back out of
                                // the file name, the reverse of getDownLoadFile's id + ".zip";
                                // that id also serves as the name shown.
                                bean.id = StrUtil.getSubStrBeforeLast(file.getName(), ".");
                                bean.name = bean.id;
                                bean.filePath = file.getAbsolutePath();
                                // filePath and size come from the file itself; desc, the URLs and
                                // the user stay at their defaults.
                                bean.size = file.length();
                                mItems.add(bean);
                            }
                            return mItems;
                        }
                    }.execute();
                }
            };
        }
        return sMetaInfo;
    }

    @Override
    public ItemMetaInfo<SlBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Drops the cached page factories so that the next getPageFactories builds them again.
     */
    public static void initPageFactory() {
        sPageFactories = null;
    }
}
