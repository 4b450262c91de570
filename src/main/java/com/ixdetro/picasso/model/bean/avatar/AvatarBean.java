/*
 * Models an avatar image. readJson fills the id, thumb URL, counters, description, time, user,
 * tags and links from a server JSON object. The shared ItemMetaInfo drives how avatars appear:
 * online grid cells, local cells with a selection cover, three tab pages, a detail header and
 * bottom bar, and a click path through a transfer dialog into DetailActivity. It also loads and
 * deletes files in the local avatar folder. Local items are rebuilt from file names, so imageURL
 * equals the file path. Parceling writes sixteen fields, and the private Parcel constructor reads
 * them back in the same order.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.avatar.AvatarTransferUtil;
import com.ixdetro.picasso.view.avatar.AvatarDetailBottomBar;
import com.ixdetro.picasso.view.avatar.AvatarDetailHeader;
import com.ixdetro.picasso.view.avatar.AvatarDetailLocalActivity;
import com.ixdetro.picasso.view.avatar.AvatarRecommendPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.Logger;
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

public class AvatarBean extends EntityItemBean {


    private static ItemMetaInfo<AvatarBean> sMetaInfo;
    private static final long serialVersionUID = 6898943248319854901L;
    private static final String tag = "AvatarBean";

    public String imageURL;
    public int rank;
    public int views;
    public int favs;
    public String desc;
    public long atime;
    /**
     * user and both lists start non-null so readJson can fill them in place. The Parcel
     * constructor replaces them with the instances it reads.
     */
    public UserBean user = new UserBean();
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    /**
     * Not read from JSON; createDetailHeader sets it from the detail page's arguments. It may be
     * null.
     */
    public OnlineTaobaoAdBean adBean;
    /**
     * Not set by readJson; it only survives through parceling.
     */
    public boolean isFav;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // The opt* getters give "" or 0 for missing keys, so a partial object does not throw here.
        // getString and getJSONObject in the loops below do throw when an array element has the
        // wrong type.
        id = json.optString("id");
        imageURL = json.optString("thumb");
        rank = json.optInt("rank");
        views = json.optInt("views");
        favs = json.optInt("favs");
        desc = json.optString("desc");
        atime = json.optLong("atime");

        JSONObject userObject = json.optJSONObject("user");
        if (userObject != null)
            user.readJson(userObject);

        JSONArray tagArray = json.optJSONArray("tag");
        // Tags are appended, so calling readJson twice on one bean duplicates them; the same holds
        // for links.
        if (tagArray != null) {
            int lengthTag = tagArray.length();
            for (int i = 0; i < lengthTag; ++i)
                tags.add(tagArray.getString(i));
        }

        JSONArray urlsArray = json.optJSONArray("url");
        if (urlsArray != null) {
            int lengthLink = urlsArray.length();
            for (int i = 0; i < lengthLink; ++i) {
                JSONObject urlJson = urlsArray.getJSONObject(i);
                links.add(LinkBean.fromJson(LinkBean.class, urlJson));
            }
        }

    }

    @Override
    public ItemMetaInfo<AvatarBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Built on the first getPageFactories call and then shared by all later calls, whatever
     * context they pass.
     */
    private static List<PageWithTabFactory> sPageFactories;

    public static ItemMetaInfo<AvatarBean> getMetaInfo() {

        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<AvatarBean>(AvatarBean.class, 30,
                    "avatar", "avatar",R.string.avatar,
                    R.layout.avatar_item, R.layout.avatar_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_home, //home item
                    0, 0,//avatar tab, default is 0 because no need show in wallpaper activity
                    R.color.selector_tab_name_text, 0, //wp color
                    0, 1, -1, 2, 1f, 5) {
                private static final long serialVersionUID = 6898943248319854901L;

                @Override
                public ItemViewHolder<AvatarBean> createItemViewHolder(View convertView, int position,
                                                                       AvatarBean item) {
                    // Looked up once per holder and reused on every bind.
                    final ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);

                    return new ItemViewHolder<AvatarBean>() {
                        /** The item this view shows */
                        private AvatarBean lastItem;

                        @Override
                        public void updateView(Context context, int position,
                                               AvatarBean item) {
                            // Binding this view again to the item it shows skips the image load,
                            // and so does a null item.
                            if (item == null || lastItem == item) {
                                Logger.e("updateView skip position--->" + position);
                                return;
                            }
                            // Remembering the item lets a later bind of the same object return
                            // early without a reload.
                            lastItem = item;
                            GlideUtil.loadImage(context, item.imageURL, thumb);
                        }
                    };
                }

                @Override
                public ItemViewHolder<AvatarBean> createLocalItemViewHolder(
                        View convertView, int position, AvatarBean item,
                        LocalItemListAdapter<AvatarBean> adapter) {
                    final ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
                    final ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
                    // The cover drawable is set once per holder. Any Exception or Error while
                    // loading it is only printed, and the holder is still returned.
                    try {
                        cover.setImageDrawable(convertView.getResources().getDrawable(
                                R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    return new ItemViewHolder<AvatarBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                               AvatarBean item) {
                            // The cover follows isSelected on every bind, so selection changes
                            // show once the view is rebound. Unlike the online holder, this one
                            // reloads the image on each bind.
                            cover.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, item.imageURL, thumb);
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The factory order here, category then recommend then all-list, matches the
                    // names returned by getPageFactoriesIndexNames. A page at index i must keep
                    // the same index in both lists.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(InnerWebPage.getFactory(this, UrlUtil.getWebAvatarCategoryUrl(),
                                R.string.category));
                        sPageFactories.add(AvatarRecommendPage.getFactory(this,  R.color.bg_item));
                        sPageFactories.add(ContentPage.getFactoryForAvatarAllList(this, UrlUtil.getItemListUrl(this.module)));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Unlike the factory list, a new names list is built on every call.
                    List<String> list = new ArrayList<String>();
                    list.add("category");
                    list.add("recommend");
                    list.add("new");
                    return list;
                }

                @Override
                public View createDetailBottomBar(Context context, AvatarBean item,
                                                  DownLoadFinishListener downListener, DetailPage<AvatarBean> page) {
                    // Inflating with a null parent means layout_ attributes on the layout's root
                    // are not applied until the bar is added to a parent.
                    AvatarDetailBottomBar detailBottom = (AvatarDetailBottomBar) LayoutInflater
                            .from(context).inflate(R.layout.avatar_detail_buttom_bar, null);
                    detailBottom.setItem(item);
                    detailBottom.setFinishListener(downListener);
                    return detailBottom;
                }

                @Override
                public View createDetailHeader(Context context, AvatarBean item,
                                               DetailPage<AvatarBean> page) {
                    AvatarDetailHeader header = (AvatarDetailHeader) LayoutInflater.from(context).inflate(R.layout.avatar_detail_header, null);
                    // The page must have arguments. A missing key gives a null adBean, and a
                    // stored value of another type makes the cast throw. The item itself is
                    // changed, so the header and later users see the ad.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable(DetailPagerAdapter.KEY_OnlineTaobaoAdBean);
                    header.setItem(item);
                    return header;
                }

                @Override
                public View.OnClickListener createItemClickListener(
                        final ArrayList<AvatarBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The view's tag holds the item's index, and a missing tag falls back
                            // to 0, so an untagged cell opens the first item. A tag that is not an
                            // Integer throws ClassCastException.
                            final int currentIndex = (Integer) (v.getTag() == null ? 0 : v.getTag());

                            AvatarTransferUtil.OnContinueListener onContinueListener = new AvatarTransferUtil.OnContinueListener() {
                                @Override
                                public void onContinue(int which) {
                                    // DetailActivity opens only when the transfer dialog calls
                                    // onContinue; the which argument is ignored.
                                    DetailActivity.launch(v.getContext(), null, null, items,
                                            currentIndex);
                                }
                            };

                            AvatarTransferUtil.showTransferDialog(v.getContext(), currentIndex, onContinueListener);
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View view,
                                               int position, ArrayList<AvatarBean> beans) {
                    // Passes the page's single-delete listener so deletions made in the detail
                    // screen can be reported back to the list.
                    AvatarDetailLocalActivity.launch(page.getActivity(), beans, position,
                            page.getSingleDeleteListener());

                }

                @Override
                public void loadLocalItems(Context context,
                                           LocalPage.LoadItemListener<AvatarBean> listener) {
                    LocalItemsLoadTask<AvatarBean> task = new LocalItemsLoadTask<AvatarBean>(context,
                            listener) {

                        @Override
                        protected ArrayList<AvatarBean> doInBackground(Void... params) {
                            // With no SD card mounted, the task returns mItems as it is and lists
                            // no files.
                            if (!DeviceUtil.isSDCardMounted())
                                return mItems;
                            File dirFile = new File(Const.Dir.LOCAL_AVATAR);
                            // listFiles returns null when the folder is missing or unreadable;
                            // that case and an empty folder both yield no new items.
                            File[] children = dirFile.listFiles();
                            if (children != null && children.length != 0) {
                                // newest files first
                                Arrays.sort(children, new Comparator<File>() {
                                    @Override
                                    public int compare(final File f1, final File f2) {
                                        // The comparison uses explicit branches rather than
                                        // subtracting longs, which could overflow an int. For
                                        // example, times 2000 and 1000 give -1, so the newer file
                                        // sorts first.
                                        if (f1.lastModified() > f2.lastModified()) {
                                            return -1;
                                        } else if (f1.lastModified() < f2.lastModified()) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });

                                for (File child : children) {
                                    // Cancellation stops the scan, but the items gathered so far
                                    // are still returned.
                                    if (isCancelled())
                                        break;
                                    // Zero-byte files are skipped and produce no item.
                                    if (child.length() == 0)
                                        continue;
                                    String name = StrUtil.getSubStrBefore(child.getName(), ".jpg");

                                    AvatarBean bean = new AvatarBean();
                                    bean.id = name;
                                    File dirResult = new File(Const.Dir.LOCAL_AVATAR);
                                    if (!dirResult.exists()) {
                                        dirResult.mkdirs();
                                    }
                                    // The path is rebuilt from the folder, the name and ".jpg"
                                    // rather than taken from child.getPath().
                                    bean.filePath = Const.Dir.LOCAL_AVATAR + File.separator + name + ".jpg";
                                    bean.isSelected = false;
                                    // Pointing imageURL at the local path lets the same
                                    // GlideUtil.loadImage call show local files.
                                    bean.imageURL = bean.filePath;
                                    this.mItems.add(bean);
                                }

                            }
                            return this.mItems;
                        }
                    };
                    task.execute();
                }

                @Override
                public void deleteLocalItems(Context context, ArrayList<AvatarBean> items,
                                             ArrayList<AvatarBean> selected, LocalPage.DeleteListener listener) {
                    try {
                        // An empty items list starts no task, so the listener is never called.
                        if (!items.isEmpty()) {
                            // A null selected list throws here and is caught below, so nothing is
                            // deleted and the listener is not called.
                            LogUtil.i(context, "Start delete --- size = " + selected.size()+" beans == " + items.size());
                            new DeleteLocalItemsTask(context, items, selected, WpDbAdapter.getInstance()) {
                                @Override
                                protected void finish(Void v) {
                                    // The base finish runs before the listener is told, so the
                                    // listener sees the task's completed state.
                                    super.finish(v);
                                    if (listener != null) {
                                        listener.deleteFinish();
                                    }
                                    LogUtil.i(context, "finish delete end beans size == " + items.size());
                                }
                            }.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }

        return sMetaInfo;
    }


    public AvatarBean() {

    }

    public String getAvatarUrl() {
        // Returns "" for a null or empty imageURL, so callers never get null.
        if (TextUtils.isEmpty(this.imageURL))
            return "";
        return this.imageURL;
    }

    /**
     * Record Desc： Implement Parcelable
     */

    public static final Creator<AvatarBean> CREATOR = new Creator<AvatarBean>() {
        @Override
        public AvatarBean createFromParcel(Parcel source) {
            return new AvatarBean(source);
        }

        @Override
        public AvatarBean[] newArray(int size) {
            return new AvatarBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must stay at the same position as its read in the Parcel constructor; a new
        // field has to be added at the same place in both.
        dest.writeString(this.imageURL);
        dest.writeString(this.desc);
        dest.writeInt(this.rank);
        dest.writeInt(this.views);
        dest.writeInt(this.favs);
        dest.writeLong(this.atime);
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeList(this.tags);
        dest.writeList(this.links);
        // adBean is written with flags 0, while user gets the caller's flags.
        dest.writeParcelable(this.adBean, 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
        dest.writeParcelable(this.user, flags);
    }

    private AvatarBean(Parcel in) {
        this.imageURL = in.readString();
        this.desc = in.readString();
        this.rank = in.readInt();
        this.views = in.readInt();
        this.favs = in.readInt();
        this.atime = in.readLong();
        this.isFav = in.readByte() != 0;
        // Tags are read with a null class loader, which is enough for strings. Links use
        // LinkBean's loader so their elements can be rebuilt.
        this.tags = (ArrayList<String>) in.readArrayList(null);
        this.links = (ArrayList<LinkBean>) in.readArrayList(LinkBean.class.getClassLoader());
        this.adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
    }
}
