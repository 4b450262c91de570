/*
 * WpBean holds one wallpaper, filled either by readJson from server JSON or by loadLocalItems from
 * .jpg files on storage, and copied through a Parcel by writing and reading its fields in one
 * fixed order. The static getMetaInfo builds one shared ItemMetaInfo subclass on first use. That
 * subclass supplies list cells, click handling, page factories, the detail header and bottom bar,
 * and the local file scan. The page factory list is cached in a static field until initPageFactory
 * clears it. getWpUrl turns wp and rule into a full-size image URL for a given width and height.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wallpaper, read from the server's JSON or made from a downloaded file. Items with isAd set
 * stand for a native ad in a list.
 */
public class WpBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = -4518330547203816092L;

    /**
     * Built once by the first getMetaInfo call and then shared by every WpBean, since metaInfo()
     * returns it too.
     */
    private static ItemMetaInfo<WpBean> sMetaInfo;
    /**
     * Cached by getPageFactories and kept until initPageFactory sets it to null; its order
     * (category, new, hot) matches the names returned by getPageFactoriesIndexNames.
     */
    private static List<PageWithTabFactory> sPageFactories;

    /**
     * Thumbnail loaded into list cells; for a bean made from a local file it holds the file's
     * absolute path.
     */
    public String thumbURL;
    public String imageURL;
    /**
     * Base of the full-size URL that getWpUrl extends with rule; for a local file it is the file
     * path.
     */
    public String wp;
    public String desc;
    public int rank;
    public int views;
    public int favs;
    /** Appended to wp for a sized image, e.g. "?w=$<Width>&h=$<Height>" */
    public String rule;
    public UserBean user = new UserBean();
    /**
     * The last entry of the JSON "cid" array, or "" when there is none (readJson).
     */
    public String cid;
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    public long atime;
    public boolean isFav;
    /** Copyright images can't be downloaded or set from the app */
    public boolean isCopyright;
    public boolean isAdult;
    /**
     * Attached by createDetailHeader from the detail page's arguments and carried through the
     * Parcel with the bean.
     */
    public OnlineTaobaoAdBean adBean;

    public WpBean() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    @SuppressWarnings("unchecked")
    protected WpBean(Parcel parcel) {
        thumbURL = parcel.readString();
        imageURL = parcel.readString();
        wp = parcel.readString();
        desc = parcel.readString();
        rank = parcel.readInt();
        views = parcel.readInt();
        favs = parcel.readInt();
        atime = parcel.readLong();
        rule = parcel.readString();
        isFav = parcel.readByte() != 0;
        isCopyright = parcel.readByte() != 0;
        isAdult = parcel.readByte() != 0;
        cid = parcel.readString();
        tags = parcel.readArrayList(null);
        links = parcel.readArrayList(LinkBean.class.getClassLoader());
        adBean = parcel.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        // Fields inherited from EntityItemBean follow the wallpaper's own fields here and in
        // writeToParcel; a field added to one side must go to the same place on the other.
        isSelected = parcel.readByte() != 0;
        isAd = parcel.readByte() != 0;
        filePath = parcel.readString();
        resType = parcel.readInt();
        id = parcel.readString();
        user = parcel.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(thumbURL);
        parcel.writeString(imageURL);
        parcel.writeString(wp);
        parcel.writeString(desc);
        parcel.writeInt(rank);
        parcel.writeInt(views);
        parcel.writeInt(favs);
        parcel.writeLong(atime);
        parcel.writeString(rule);
        parcel.writeByte((byte) (isFav ? 1 : 0));
        parcel.writeByte((byte) (isCopyright ? 1 : 0));
        parcel.writeByte((byte) (isAdult ? 1 : 0));
        parcel.writeString(cid);
        parcel.writeList(tags);
        parcel.writeList(links);
        parcel.writeParcelable(adBean, 0);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
        parcel.writeByte((byte) (isAd ? 1 : 0));
        parcel.writeString(filePath);
        parcel.writeInt(resType);
        parcel.writeString(id);
        parcel.writeParcelable(user, flags);
    }

    /**
     * Parcel rebuilds WpBean objects and arrays through this creator, which delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WpBean> CREATOR = new Parcelable.Creator<WpBean>() {
        @Override
        public WpBean createFromParcel(Parcel parcel) {
            return new WpBean(parcel);
        }

        @Override
        public WpBean[] newArray(int size) {
            return new WpBean[size];
        }
    };

    public static ItemMetaInfo<WpBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // The argument order is set by the ItemMetaInfo constructor; the resource ids choose
            // the list and local cell layouts, colors and drawables, and the anonymous body
            // supplies every wallpaper-specific hook.
            sMetaInfo = new ItemMetaInfo<WpBean>(WpBean.class, 1, "wallpaper", "wp",
                    R.string.wallpaper, R.layout.wp_item, R.layout.wp_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_wp, R.drawable.wp_album, R.drawable.selector_nav_wp,
                    R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 3, 0.667F, 1) {
                private static final long serialVersionUID = -4518330547203816092L;

                @Override
                public ItemViewHolder<WpBean> createItemViewHolder(View view, int position, WpBean item) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.fl_ad_container);
                    return new ItemViewHolder<WpBean>() {
                        @Override
                        public void updateView(Context context, int position, WpBean bean) {
                            // A recycled cell may still hold an earlier ad view, so the container
                            // is emptied before every bind.
                            adContainer.removeAllViews();
                            if (bean.isAd) {
                                // The cell holds a native ad instead of a wallpaper.
                                adContainer.setVisibility(View.VISIBLE);
                                // The context is cast to Activity here, so this holder only works
                                // when bound with an Activity context.
                                ADTool.getADTool().getManager().getNativeWrapper().loadNativeView((Activity) context, adContainer);
                            } else {
                                adContainer.setVisibility(View.GONE);
                                GlideUtil.loadImage(context, bean.getThumbURL(), thumb);
                            }
                        }
                    };
                }

                @Override
                public ItemViewHolder<WpBean> createLocalItemViewHolder(View view, int position, WpBean item, LocalItemListAdapter<WpBean> adapter) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final ImageView cover = (ImageView) view.findViewById(R.id.cover);
                    cover.setImageResource(R.drawable.selected_white);
                    return new ItemViewHolder<WpBean>() {
                        @Override
                        public void updateView(Context context, int position, WpBean bean) {
                            cover.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, bean.getThumbURL(), thumb);
                        }
                    };
                }

                /**
                 * The ad cells open nothing; a wallpaper opens the detail pages.
                 */
                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<WpBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's tag carries the item's index; a view without a
                            // tag counts as index 0.
                            int index = v.getTag() == null ? 0 : (Integer) v.getTag();
                            if (items.get(index).isAd) {
                                return;
                            }
                            // The whole list and the index go to DetailActivity.launch rather than
                            // the single item.
                            DetailActivity.launch(v.getContext(), null, null, items, index);
                        }
                    };
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens ContentActivity with this same shared meta info.
                            ContentActivity.launch(v.getContext(), getMetaInfo());
                        }
                    };
                }

                /**
                 * Category first: the home's "more" of the category unit opens page 1 of the
                 * wallpaper tab, the home's recommend "more" the hot list (page 2).
                 */
                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // Built on first call only, so later calls return the same factory objects
                    // until initPageFactory drops them.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(CategoryPage.getFactory(this));
                        sPageFactories.add(ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(this, UrlUtil.getItemListUrl(module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // A fresh list on each call, in the same order as the factories.
                    return new ArrayList<String>(Arrays.asList("category", "new", "hot"));
                }

                @Override
                public PageWithTabFactory createUserTabFactory() {
                    // Unlike the page factories, a new factory is made on every call.
                    return ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null);
                }

                @Override
                public View createDetailHeader(Context context, WpBean item, DetailPage<WpBean> page) {
                    WpDetailHeader header = (WpDetailHeader) LayoutInflater.from(context).inflate(R.layout.wp_detail_header, null);
                    // The ad bean is read from the page's arguments under
                    // DetailPagerAdapter.KEY_OnlineTaobaoAdBean and put on the item before
                    // setItem, so the header sees it.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable(DetailPagerAdapter.KEY_OnlineTaobaoAdBean);
                    header.setItem(item);
                    return header;
                }

                @Override
                public View createDetailBottomBar(Context context, WpBean item, DownLoadFinishListener listener, DetailPage<WpBean> page) {
                    WpDetailBottomBar bar = (WpDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.wp_detail_bottom_bar, null);
                    bar.setItem(item);
                    // The listener is handed on to the bar.
                    bar.setFinishListener(listener);
                    return bar;
                }

                /**
                 * The downloaded wallpapers (*.jpg, named by id) of the app's folder and of the
                 * second storage, newest first.
                 */
                @Override
                public void loadLocalItems(final Context context, LocalPage.LoadItemListener<WpBean> listener) {
                    new LocalItemsLoadTask<WpBean>(context, listener) {
                        @Override
                        protected ArrayList<WpBean> doInBackground(Void... params) {
                            // Without mounted storage no folder is read and the task returns
                            // mItems as it stands.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            ArrayList<File> files = new ArrayList<File>();
                            addImages(files, Const.Dir.getLocalWp());
                            addImages(files, Const.Dir.getExteranlLocalWp(context));
                            // Comparing f2 against f1 sorts newest first: modification times 300,
                            // 100 and 200 come out as 300, 200 and 100.
                            File[] sorted = files.toArray(new File[files.size()]);
                            Arrays.sort(sorted, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    return Long.compare(f2.lastModified(), f1.lastModified());
                                }
                            });
                            for (File file : sorted) {
                                // On cancel the loop stops and the beans made so far are returned.
                                if (isCancelled()) {
                                    break;
                                }
                                WpBean bean = new WpBean();
                                // The id is the file name before its last dot, as cut by
                                // StrUtil.getSubStrBeforeLast.
                                bean.id = StrUtil.getSubStrBeforeLast(file.getName(), ".");
                                bean.filePath = file.getAbsolutePath();
                                // All three URLs point at the file, and rule stays null, so
                                // getWpUrl returns wp, which is the path itself.
                                bean.thumbURL = bean.filePath;
                                bean.imageURL = bean.filePath;
                                bean.wp = bean.filePath;
                                mItems.add(bean);
                            }
                            return mItems;
                        }
                    }.execute();
                }

                // An empty folder name, or a folder that listFiles cannot read (null), adds
                // nothing. Only files whose name ends in lowercase ".jpg" and whose length is not
                // zero are kept.
                private void addImages(ArrayList<File> files, String dir) {
                    File[] children = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
                    if (children == null) {
                        return;
                    }
                    for (File child : children) {
                        if (child.getName().endsWith(".jpg") && child.length() != 0) {
                            files.add(child);
                        }
                    }
                }
            };
        }
        return sMetaInfo;
    }

    @Override
    public ItemMetaInfo<WpBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Drops the cached page factories so that the next getPageFactories builds them again.
     */
    public static void initPageFactory() {
        // Only the factory list is dropped; the meta info object stays.
        sPageFactories = null;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        thumbURL = json.optString("thumb");
        wp = json.optString("wp");
        imageURL = json.optString("img");
        rank = json.optInt("rank");
        views = json.optInt("views");
        favs = json.optInt("favs");
        desc = json.optString("desc");
        isCopyright = json.optBoolean("cr");
        isAdult = json.optBoolean("xr");
        atime = json.optLong("atime");
        rule = json.optString("rule");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            // The existing UserBean is filled in place; without a "user" object it stays as it
            // was.
            user.readJson(userJson);
        }
        // cid holds the last category of the array
        cid = "";
        // For ["3", "17"] the loop ends with cid "17"; a missing array, or a "cid" value that is
        // not an array, leaves cid "".
        JSONArray cids = json.optJSONArray("cid");
        if (cids != null) {
            for (int i = 0; i < cids.length(); i++) {
                cid = cids.get(i).toString();
            }
        }
        JSONArray tagArray = json.optJSONArray("tag");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.getString(i));
            }
        }
        JSONArray urls = json.optJSONArray("url");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                // getJSONObject throws JSONException when an entry is not an object, and that
                // exception leaves readJson with the lists partly filled.
                links.add(LinkBean.fromJson(LinkBean.class, urls.getJSONObject(i)));
            }
        }
    }

    /**
     * The full-size image at wpW x wpH: wp with the rule's placeholders filled in, or wp as it is
     * without a rule. Asking for the display height gives the real (taller) height when there is
     * one.
     */
    public String getWpUrl(Context context, int wpW, int wpH) {
        LogUtil.i("WpBean", "rule = " + rule + " wpW = " + wpW + " wpH = " + wpH);
        // A null or empty rule returns wp unchanged, as for beans made from local files.
        if (TextUtils.isEmpty(rule)) {
            return wp;
        }
        int realH = wpH;
        // Only an exact match with the display height is swapped. With display 1920, real height
        // 2160, rule "?w=$<Width>&h=$<Height>" and a request of 1080 x 1920, the result is wp +
        // "?w=1080&h=2160". Any other height passes through unchanged.
        if (wpH == DeviceUtil.getDisplayH(context)) {
            int realDisplayH = DeviceUtil.getRealDisplayH(context);
            if (realDisplayH > wpH) {
                realH = realDisplayH;
            }
        }
        // Each replace changes every occurrence of its placeholder, and a rule without
        // placeholders is appended as it is.
        return wp + rule.replace("$<Height>", "" + realH).replace("$<Width>", "" + wpW);
    }

    /**
     * Adapters read the thumbnail through this getter, which returns the field unchanged.
     */
    public String getThumbURL() {
        return thumbURL;
    }

    public String getImageURL() {
        return imageURL;
    }
}
