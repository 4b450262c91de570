/*
 * A ringtone item parsed from server JSON, passed between screens as a parcel, and described by
 * one lazily built meta info. That meta info shows ringtone rows and builds the category, new and
 * hot tabs, which are cached in sPageFactories until initPageFactory clears them. It downloads the
 * sound to getDownLoadFile() before opening the set dialog, and it lists the downloaded .ring
 * files as local items.
 */
package com.ixdetro.picasso.model.bean.ringtone;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ringtone. fid is its sound file's URL (a local ringtone's path). Before it is set on the
 * phone it is downloaded to getDownLoadFile(), where it stays while it rings.
 */
public class RtBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = 8807351290314446127L;

    /**
     * Built once by getMetaInfo and shared by every RtBean.
     */
    private static ItemMetaInfo<RtBean> sMetaInfo;
    /**
     * The tabs of the ringtone screen, built on the first getPageFactories call and reused until
     * initPageFactory sets this back to null.
     */
    private static List<PageWithTabFactory> sPageFactories;

    public String name;
    public String fid;
    /** Milliseconds */
    public long duration;
    /** Bytes */
    public long size;
    public int rank;
    public long atime;
    public UserBean user = new UserBean();
    public ArrayList<String> tags = new ArrayList<String>();

    public RtBean() {
    }

    @SuppressWarnings("unchecked")
    private RtBean(Parcel in) {
        name = in.readString();
        fid = in.readString();
        duration = in.readLong();
        size = in.readLong();
        rank = in.readInt();
        atime = in.readLong();
        tags = in.readArrayList(null);
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        // user comes last and is read with UserBean's class loader, so that its Parcelable creator
        // can be found.
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fid);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(rank);
        dest.writeLong(atime);
        dest.writeList(tags);
        // isSelected and isAd are written as bytes, 1 or 0.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<RtBean> CREATOR = new Parcelable.Creator<RtBean>() {
        @Override
        public RtBean createFromParcel(Parcel in) {
            return new RtBean(in);
        }

        @Override
        public RtBean[] newArray(int size) {
            return new RtBean[size];
        }
    };

    /** Where the ringtone is downloaded to (the web page's downloads go there too). */
    public File getDownLoadFile() {
        // The file name is the id plus .ring; for example, id 12345 gives TEMP_RT/12345.ring.
        // loadLocalItems later turns that name back into the id.
        return new File(Const.Dir.TEMP_RT, id + ".ring");
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        name = json.optString("name");
        fid = json.optString("fid");
        // the server gives seconds
        duration = json.optLong("duration") * 1000;
        size = json.optLong("size");
        rank = json.optInt("rank");
        atime = json.optLong("atime");
        // Without a user object, the default empty UserBean stays in place.
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user.readJson(userJson);
        }
        // Each tag is added to the list the bean already holds. When there is no tag array, the
        // list is left as it is.
        JSONArray tagArray = json.optJSONArray("tag");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                tags.add(tagArray.getString(i));
            }
        }
    }

    public static ItemMetaInfo<RtBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Type 4 and the module "ringtone" tie this kind to the server's JSON, and from("rt")
            // also finds it by its short name. One column with an aspect ratio of 6 makes each row
            // six times as wide as it is tall.
            sMetaInfo = new ItemMetaInfo<RtBean>(RtBean.class, 4, "ringtone", "rt",
                    R.string.ringtone, R.layout.rt_item, R.layout.rt_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_home, 0, 0,
                    R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 1, 6f, 0) {
                private static final long serialVersionUID = 8807351290314446127L;

                /** A ringtone's cell is a ringtone row (name, length, play button). */
                @Override
                public ItemViewHolder<RtBean> createItemViewHolder(final View view, int position, RtBean item) {
                    // The view must be the RtItem inflated from rt_item. The holder casts it on
                    // each bind and lets RtItem show the bean.
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position, RtBean bean) {
                            ((RtItem) view).setItem(bean);
                        }
                    };
                }

                @Override
                public ItemViewHolder<RtBean> createLocalItemViewHolder(View view, int position, RtBean item, LocalItemListAdapter<RtBean> adapter) {
                    // The views are looked up once here, so binding a recycled cell only sets the
                    // text and the selection cover.
                    final TextView title = (TextView) view.findViewById(R.id.title);
                    final View cover = view.findViewById(R.id.cover);
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position, RtBean bean) {
                            title.setText(bean.name);
                            // The cover shows only on selected items, which marks them in select
                            // mode.
                            cover.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The list is built once and shared, so every caller gets the same list and
                    // the same factories until initPageFactory runs.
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
                    // This must stay in the order of getPageFactories: category, new, hot.
                    return new ArrayList<String>(Arrays.asList("category", "new", "hot"));
                }

                @Override
                public View createDetailHeader(Context context, RtBean item, DetailPage<RtBean> page) {
                    // The header is inflated without a parent, as the list cell is, and bound to
                    // the item right away.
                    RtItem header = (RtItem) LayoutInflater.from(context).inflate(R.layout.rt_item, null);
                    header.setItem(item);
                    return header;
                }

                /**
                 * "Set as": the ringtone is downloaded first when it isn't yet, then the set
                 * dialog offers ringtone, notification and alarm.
                 */
                @Override
                public View createDetailBottomBar(final Context context, final RtBean item, final DownLoadFinishListener listener, DetailPage<RtBean> page) {
                    View bar = LayoutInflater.from(context).inflate(R.layout.rt_detail_bottom_bar, null);
                    bar.findViewById(R.id.rt_set_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An existing file counts as downloaded, so the dialog opens at once
                            // and the listener is not told.
                            File file = item.getDownLoadFile();
                            if (file.exists()) {
                                // The context must be a FragmentActivity, because the dialog is
                                // shown through it.
                                RtSetDialogFragment.lancher((FragmentActivity) context, item);
                                return;
                            }
                            ToastUtil.showToast(context, R.string.start_download);
                            // The download writes fid into the same file, so the next click finds
                            // the file and skips the download.
                            HttpClientSingleton.getInstance().get(context, item.fid, new FileAsyncHttpResponseHandler(file) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File file) {
                                    // Only a fresh download notifies the listener; after that, the
                                    // set dialog opens as it would for an existing file.
                                    if (listener != null) {
                                        listener.onFinish();
                                    }
                                    RtSetDialogFragment.lancher((FragmentActivity) context, item);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                    // On failure only a toast is shown, and the dialog does not
                                    // open.
                                    ToastUtil.showToast(context, R.string.down_fail);
                                }
                            });
                        }
                    });
                    return bar;
                }

                /**
                 * The downloaded ringtones, newest first. Their file has only the id; the name
                 * shown is the id.
                 */
                @Override
                public void loadLocalItems(Context context, LocalPage.LoadItemListener<RtBean> listener) {
                    new LocalItemsLoadTask<RtBean>(context, listener) {
                        @Override
                        protected ArrayList<RtBean> doInBackground(Void... params) {
                            // listFiles gives null when the folder doesn't exist or can't be read.
                            // In that case mItems is returned with nothing added.
                            File[] files = new File(Const.Dir.TEMP_RT).listFiles();
                            if (files == null) {
                                return mItems;
                            }
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    // This sorts newest first. With f1 modified at 100 and f2 at
                                    // 200, the result is positive, so f2 sorts before f1.
                                    return Long.compare(f2.lastModified(), f1.lastModified());
                                }
                            });
                            for (File file : files) {
                                // Only .ring files with content count; empty files are passed
                                // over.
                                if (!file.getName().endsWith(".ring") || file.length() == 0) {
                                    continue;
                                }
                                RtBean bean = new RtBean();
                                // The name without its last extension becomes the id, so
                                // 12345.ring gives 12345, matching getDownLoadFile.
                                bean.id = StrUtil.getSubStrBeforeLast(file.getName(), ".");
                                bean.name = bean.id;
                                bean.filePath = file.getAbsolutePath();
                                // fid and filePath both name the file on the device, in place of
                                // the sound URL that a server item carries.
                                bean.fid = bean.filePath;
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
    public ItemMetaInfo<RtBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Drops the cached page factories so that the next getPageFactories builds them again.
     */
    public static void initPageFactory() {
        // The next getPageFactories call builds fresh factories. Callers that hold the old list
        // keep it.
        sPageFactories = null;
    }
}
