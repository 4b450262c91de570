/*
 * Portrait wallpaper item: carries one wallpaper's server fields, reads them from a JSON object
 * and passes them between screens through a Parcel written and read in the same field order. The
 * static getMetaInfo() builds one shared ItemMetaInfo on its first call and returns it on every
 * later call; the rest of the app asks it how to draw online and local list cells, build detail
 * headers and bottom bars, open detail screens, scan the device for images and delete local files.
 * Local loading runs on LocalItemsLoadTask, which scans folders through findAllImage and fills the
 * task's item and folder lists. getWpUrl joins wp with rule, filling in the requested size.
 */
package com.ixdetro.picasso.model.bean.wallpaper.portrait;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.wallpaper.WPRecommendPage;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailLocalActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.Logger;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.androidesk.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from readJson for server data, from the Parcel constructor when passed between
 * components, and from the local scan, where id, filePath, thumbURL, imageURL and wp are all set
 * from the image file.
 */
public class PortraitWpBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = 3592856912771548972L;
    private static final String tag = "PortraitWpBean";

    /**
     * Created lazily by getMetaInfo() and then reused by every bean, so all portrait items share
     * one meta info object.
     */
    private static ItemMetaInfo<PortraitWpBean> sMetaInfo;
    /**
     * Filled on the first getPageFactories call and kept for the life of the process; later calls
     * return the same list whatever context they pass.
     */
    private static List<PageWithTabFactory> sPageFactories;
    /**
     * Android uses this to rebuild beans and arrays of beans from a Parcel; it must stay public
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<PortraitWpBean> CREATOR = new Parcelable.Creator<PortraitWpBean>() {
        @Override
        public PortraitWpBean createFromParcel(final Parcel parcel) {
            return new PortraitWpBean(parcel);
        }

        @Override
        public PortraitWpBean[] newArray(final int size) {
            return new PortraitWpBean[size];
        }
    };


    /**
     * For local beans this, imageURL and wp all hold the absolute file path, so list cells load
     * the thumbnail from disk.
     */
    public String thumbURL;
    public String imageURL;
    /**
     * Base address for the full image; getWpUrl appends the filled-in rule to it, or returns it
     * alone when rule is empty.
     */
    public String wp;
    public String desc;
    public int rank;
    public int views;
    public int favs;
    /**
     * Template holding the $<Width> and $<Height> placeholders that getWpUrl replaces with
     * numbers.
     */
    public String rule;
    /**
     * Starts non-null so readJson can fill it in place; the Parcel constructor replaces it with
     * the object read from the parcel.
     */
    public UserBean user = new UserBean();
    /**
     * Holds only the last entry of the JSON "cid" array, or an empty string when that array is
     * missing or empty.
     */
    public String cid;
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();

    /**
     * Passed as a decimal string to TimeUtil.timeBeforeNow when the list shows time and rank.
     */
    public long atime;
    public int orientation;
    public boolean isFav;
    public boolean isCopyright;
    public boolean isAdult;
    /**
     * Set from the detail page arguments in createDetailHeader and carried through the Parcel.
     */
    public OnlineTaobaoAdBean adBean;


    // Sets the data back to the parcel.
    // Order of the elements matter and has to be same as reading data from parcelable.
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        // Every value written here has a matching read in the Parcel constructor; adding or moving
        // one field without the other shifts all later reads.
        parcel.writeString(thumbURL);
        parcel.writeString(imageURL);
        parcel.writeString(wp);
        parcel.writeString(desc);
        parcel.writeInt(rank);
        parcel.writeInt(views);
        parcel.writeInt(favs);
        // atime is written as a long right after the three ints, so the constructor must read it
        // with readLong at the same spot.
        parcel.writeLong(atime);

        parcel.writeString(rule);
        parcel.writeInt(orientation);
        // Booleans go in as single bytes, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (isFav ? 1 : 0));
        parcel.writeByte((byte) (isCopyright ? 1 : 0));
        parcel.writeByte((byte) (isAdult ? 1 : 0));

        parcel.writeString(cid);
        parcel.writeList(tags);
        parcel.writeList(links);

        // adBean may be null; writeParcelable records a null marker then, and the constructor
        // reads it back as null.
        parcel.writeParcelable(adBean, 0);
        // isSelected, isAd, filePath, resType and id are inherited fields, written here so local
        // selection state and file paths survive the trip.
        parcel.writeByte((byte) (isSelected ? 1 : 0));
        parcel.writeByte((byte) (isAd ? 1 : 0));

        parcel.writeString(filePath);
        parcel.writeInt(resType);

        parcel.writeString(id);
        parcel.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Constructor with Parcel and reads the data in the same order as written.
    @SuppressWarnings("unchecked")
    private PortraitWpBean(final Parcel parcel) {
        // Each read mirrors writeToParcel in type and order; for example, the long read as atime
        // here must follow exactly three int reads.
        thumbURL = parcel.readString();
        imageURL = parcel.readString();
        wp = parcel.readString();
        desc = parcel.readString();
        rank = parcel.readInt();
        views = parcel.readInt();
        favs = parcel.readInt();
        atime = parcel.readLong();

        rule = parcel.readString();
        orientation = parcel.readInt();
        isFav = parcel.readByte() != 0;
        isCopyright = parcel.readByte() != 0;
        isAdult = parcel.readByte() != 0;

        cid = parcel.readString();
        // The tags list holds only strings, so no app class loader is needed to read it back.
        tags = parcel.readArrayList(null);
        // LinkBean and the two beans read below are app classes, so their own class loaders are
        // passed to rebuild them.
        links = parcel.readArrayList(LinkBean.class.getClassLoader());

        adBean = parcel.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        isSelected = parcel.readByte() != 0;
        isAd = parcel.readByte() != 0;

        filePath = parcel.readString();
        resType = parcel.readInt();

        id = parcel.readString();
        user = parcel.readParcelable(UserBean.class.getClassLoader());
    }

    // Default constructor
    public PortraitWpBean() {

    }

    /**
     * Lazy single construction: the first caller builds the anonymous ItemMetaInfo subclass, and
     * every later caller, including metaInfo(), gets the same instance.
     */
    public static ItemMetaInfo<PortraitWpBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Registers this class, its module names, string, layout, color and drawable
            // resources, and the trailing numeric settings, then overrides the behavior hooks
            // below.
            sMetaInfo = new ItemMetaInfo<PortraitWpBean>(PortraitWpBean.class, 301, "portrait", "vertical",
                    R.string.portrait_wallpaper, R.layout.portrait_wp_item, R.layout.portrait_wp_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_wp, R.drawable.wp_album, R.drawable.selector_nav_wp, R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp,
                    0, 0, 0, 3, 0.667F, 1) {
                private static final long serialVersionUID = 3592856912771548972L;

                @Override
                public ItemViewHolder<PortraitWpBean> createItemViewHolder(final View view, final int position, final PortraitWpBean item) {
                    // Views are looked up once when the holder is made and reused on each
                    // updateView for that cell.
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);

                    final TextView imageAtimeTv = (TextView) view.findViewById(R.id.wp_a_time_tv);
                    final TextView imageRankTv = (TextView) view.findViewById(R.id.wp_rank_tv);

                    // The preference is read once per holder, so a change only shows in cells
                    // whose holders are created after it.
                    boolean showWpInfo = WpPrefUtil.showTimeRank(view.getContext(), false);

                    // Remembering the last bound bean lets repeated binds of the same object skip
                    // the image reload.
                    return new ItemViewHolder<PortraitWpBean>() {
                        /** The item this view shows */
                        private PortraitWpBean lastBean;

                        @Override
                        public void updateView(Context context, final int position, PortraitWpBean wpBean) {
                            // Binding this view again to the item it shows is skipped. A null bean
                            // also skips the bind and leaves lastBean unchanged.
                            if (wpBean != null  && lastBean != wpBean) {
                                image.setVisibility(View.VISIBLE);
                                // Before layout a view reports 0 by 0; the explicit size is
                                // applied only once both sides are known, for example 360 by 540
                                // pixels.
                                final int w = view.getWidth();
                                final int h = view.getHeight();
                                if (w != 0 && h != 0)
                                    image.setLayoutParams(new FrameLayout.LayoutParams(w, h));

                                // This is recorded before the image load and the optional text, so
                                // the item counts as bound even if the text views are missing
                                // and the method returns early below.
                                lastBean = wpBean;

                                GlideUtil.loadImage(context, wpBean.getThumbURL(), image);

                                if (showWpInfo) {
                                    if (null != imageAtimeTv && null != imageRankTv) {
                                        imageAtimeTv.setVisibility(View.VISIBLE);
                                        imageRankTv.setVisibility(View.VISIBLE);
                                        // For example an atime of 1000 is passed as the string
                                        // "1000" and the rank 5 is shown as "5".
                                        imageAtimeTv.setText(TimeUtil.timeBeforeNow("" + wpBean.atime));
                                        imageRankTv.setText("" + wpBean.rank);
                                    } else {
                                        return;
                                    }
                                }
                            } else {
                                // Logged for both a null bean and a rebind of the bean already
                                // shown.
                                Logger.e("updateView skip position--->" + position);
                            }
                        }
                    };
                }

                // Local cells show a cover drawable over the thumbnail that marks the item as
                // selected.
                @Override
                public ItemViewHolder<PortraitWpBean> createLocalItemViewHolder(final View view, final int position, final PortraitWpBean item, LocalItemListAdapter<PortraitWpBean> adapter) {
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final ImageView coverImage = (ImageView) view.findViewById(R.id.cover);
                    // Both Exception and Error are caught, so a failed drawable load, even out of
                    // memory, leaves the cover unset but still returns a holder.
                    try {
                        coverImage.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    return new ItemViewHolder<PortraitWpBean>() {
                        @Override
                        public void updateView(Context context, final int position, PortraitWpBean bean) {
                            // Unlike the online holder, this one rebinds every time and toggles
                            // the cover on each call, so a changed selection always shows.
                            coverImage.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, bean.getThumbURL(), image);
                        }
                    };

                }

                // The first list holds the new-list and hot-list portrait factories, both using
                // this module's item list URL.
                @Override
                public List<PageWithTabFactory> getPageFactories(final Context context) {

                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(WpContentPage.getFactoryForPortraitNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
                        sPageFactories.add(WpContentPage.getFactoryForPortraitHotList(this, UrlUtil.getItemListUrl(module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Builds a fresh three-entry list on each call.
                    List<String> res = new ArrayList<String>();
                    res.add("protrait_new");
                    res.add("protrait_hot");
                    res.add("protrait_category");
                    return res;
                }

                @Override
                public PageWithTabFactory createUserTabFactory() {
                    // The user tab uses the generic ContentPage new list rather than the portrait
                    // factories, with the same module URL.
                    return ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null);
                }

                @Override
                public View createDetailBottomBar(final Context context, final PortraitWpBean item, DownLoadFinishListener listener, final DetailPage<PortraitWpBean> page) {
                    // The bottom bar receives the item and the download finish listener before it
                    // is returned for the detail page to add.
                    final PortraitWpDetailBottomBar bottomBar = (PortraitWpDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.portrait_wp_detail_bottom_bar, null);
                    bottomBar.setItem(item);
                    bottomBar.setFinishListener(listener);
                    return bottomBar;
                }

                @Override
                public View createDetailHeader(final Context context, final PortraitWpBean item, final DetailPage<PortraitWpBean> page) {
                    final PortraitWpDetailHeader header = (PortraitWpDetailHeader) LayoutInflater.from(context).inflate(R.layout.portrait_wp_detail_header, null);

                    // Overwrites any adBean already on the item with the serializable one from the
                    // page arguments, which may be null when the key is absent.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable(DetailPagerAdapter.KEY_OnlineTaobaoAdBean);

                    header.setItem(item);

                    return header;
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<PortraitWpBean> items) {
                    return new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The clicked view's tag holds its index in items; a missing tag means
                            // 0.
                            int index = (Integer) (v.getTag() == null ? 0 : v.getTag());
                            //记录wprecommend
                            if (ViewUtil.viewParentInViewClass(v.getParent(), WPRecommendPage.class)) {
                                int currentIndex = 0;
                                if (v.getParent() != null && v.getParent() instanceof View) {
                                    View parent = (View) v.getParent();
                                    // The parent view's tag gives the row index, defaulting to 0
                                    // like the child index.
                                    currentIndex = (Integer) (parent.getTag() == null ? 0 : parent.getTag());
                                }
                                // Since the string starts with "", the two numbers are joined as
                                // text: row 1 and index 2 log "12".
                                LogUtil.i("WpBean", "" + currentIndex +  index);
                                // The event value is "row,index", for example "1,2", with the
                                // clicked item's id.
                                AnalysisUtil.eventHasXd("wp_recommend_click", currentIndex + "," + index,
                                        PortraitWpBean.getMetaInfo().module, "wprecommend", items.get(index).id);
                            }

                            // Opens the detail screen on the full item list at the clicked index,
                            // so the user can page to nearby items.
                            DetailActivity.launch(v.getContext(), null, null,
                                    items, index);
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<PortraitWpBean> items) {
                    final Activity activity = page.getActivity();

                    // The page's single delete listener is handed over so deleting from the detail
                    // screen can update the local page.
                    PortraitWpDetailLocalActivity.launch(activity, items, position, page.getSingleDeleteListener());
                }

                // Finds only .jpg files in the app's portrait wallpaper folders and hands them,
                // newest first, to the listener through the task.
                @Override
                public void loadLocalItems(Context context, final LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                            // To save time, return directly.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }

                            // Matching is case-sensitive, so a file ending in ".JPG" is not
                            // listed.
                            FilenameFilter imageFileNameFilter = new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (filename.endsWith(".jpg")) {
                                        return true;
                                    }
                                    return false;
                                }
                            };

                            ArrayList<PortraitWpBean> listTem = new ArrayList<PortraitWpBean>();
                            // When sd card exists and not empty
                            findAllImage(this, imageFileNameFilter, listTem, mDirItems, Const.Dir.getLocalProtraitWp(), false);
                            // The second folder is scanned only when external storage is present,
                            // and its results go into the same listTem.
                            if (DeviceUtil.hasExternalStorage(context)) {
                                findAllImage(this, imageFileNameFilter, listTem, mDirItems, Const.Dir.getExteranlLocalPortraitWp(context), false);
                            }

                            if (mItems != null) {
                                // Results are appended after whatever mItems already held, and
                                // nothing is added when mItems is null.
                                mItems.addAll((sortLocalWpBeans(listTem)));
                            }

                            return mItems;
                        }
                    }.execute();
                }

                /**
                 * 传入图片集合，按修改时间倒排
                 * @param listTem
                 * @return
                 */
                private ArrayList<PortraitWpBean> sortLocalWpBeans(ArrayList<PortraitWpBean> listTem) {
                    // Rebuilds the list from file paths, so the input beans themselves are not
                    // returned.
                    ArrayList<PortraitWpBean> resList = new ArrayList<PortraitWpBean>();
                    final File[] files = new File[listTem.size()];
                    for(int i = 0; i < listTem.size(); i++) {
                        files[i] = new File(listTem.get(i).filePath);
                    }
                    // Newest first: files modified at 100, 300 and 200 end up in the order 300,
                    // 200, 100.
                    Arrays.sort(files, new Comparator<File>() {

                        @Override
                        public int compare(File d1, File d2) {
                            if (d1.lastModified() > d2.lastModified()) {
                                return -1;
                            } else if (d1.lastModified() < d2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    for (File file : files) {
                        // Empty files are skipped, so a zero-byte image never becomes a bean.
                        if (file.length() != 0) {
                            String filePath = file.getAbsolutePath();
                            // The id is the file name without its last extension, so "sea.jpg"
                            // gives "sea".
                            String name = StrUtil.getSubStrBeforeLast(file.getName(), ".");
                            PortraitWpBean portraitWpBean = new PortraitWpBean();
                            portraitWpBean.id = name;
                            portraitWpBean.filePath = filePath;
                            portraitWpBean.isSelected = false;
                            portraitWpBean.thumbURL = portraitWpBean.filePath;
                            portraitWpBean.imageURL = portraitWpBean.filePath;
                            portraitWpBean.wp = portraitWpBean.filePath;
                            resList.add(portraitWpBean);

                        }
                    }
                    return resList;
                }

                // Collects images from every folder that the media store reports as holding a JPEG
                // or PNG, using the caller's file filter within each folder.
                @Override
                public void loadLocalAllItems(Context context, final FilenameFilter filenameFilter, final LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... params) {
                            // To save time, return directly.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver contentResolver = mContext.getContentResolver();
                            // Rows are ordered by modification date ascending, which only affects
                            // which folder is scanned first.
                            Cursor cursor = contentResolver.query(imageUri, null,
                                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                            // A null cursor means the query could not run; a failure toast is
                            // shown and the items are returned unchanged.
                            if (cursor == null) {
                                ToastUtil.showToast(mContext, R.string.search_fail);
                                return mItems;
                            }

                            ArrayList<String> folders = new ArrayList<String>();
                            // To retrieve images before read file from sdcard
                            mItems.clear();
                            try {
                                while (cursor.moveToNext()) {
                                    // The DATA column holds the image's file path, which is used
                                    // to find its folder.
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    File file = new File(path);
                                    File parentFile = file.getParentFile();
                                    if (parentFile == null) {
                                        continue;
                                    }
                                    String absolutePath = parentFile.getAbsolutePath();
                                    // Each folder is scanned once even when the media store lists
                                    // many images in it; later images from the same folder are
                                    // skipped.
                                    if (folders.contains(absolutePath)) {
                                        continue;
                                    }
                                    folders.add(absolutePath);
                                    // Passing true sorts each folder's files newest first before
                                    // they are added.
                                    findAllImage(this, filenameFilter, mItems, mDirItems, absolutePath, true);
                                }
                            } finally {
                                // Closing in finally releases the cursor even when a scan throws.
                                cursor.close();
                            }

                            return mItems;
                        }
                    }.execute();
                }

                // Adds one bean per non-empty matching file in the folder to items and at most one
                // folder summary to dirItems; an empty path, an unreadable folder or no matches
                // return without changing either list.
                private void findAllImage(LocalItemsLoadTask<PortraitWpBean> task, FilenameFilter fileFilter, ArrayList<PortraitWpBean> items, ArrayList<ImageDirBean> dirItems, String absolutePath, final boolean sort) {
                    if (TextUtils.isEmpty(absolutePath))
                        return;
                    File folder = new File(absolutePath);
                    int imageCount = 0;
                    ImageDirBean imageDirBean = null;

                    // listFiles returns null when the path is not a readable directory, which the
                    // next check treats like an empty folder.
                    final File[] files = folder.listFiles(fileFilter);
                    if (files == null || files.length == 0) {
                        return;
                    }
                    if (sort) {
                        Arrays.sort(files, new Comparator<File>() {

                            @Override
                            public int compare(File d1, File d2) {
                                if (d1.lastModified() > d2.lastModified()) {
                                    return -1;
                                } else if (d1.lastModified() < d2.lastModified()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    }
                    String firstImagePath = null;
                    for (File file : files) {
                        // Stopping on cancel still keeps the beans already added and records the
                        // folder with the partial count below.
                        if (task.isCancelled()) {
                            break;
                        }
                        // Zero-byte files add no bean and do not count.
                        if (file.length() != 0) {
                            String filePath = file.getAbsolutePath();
                            // The first non-empty file, after sorting if asked, becomes the folder
                            // cover; with a.jpg empty and b.jpg, c.jpg non-empty the cover is
                            // b.jpg and the count is 2.
                            if (firstImagePath == null) {
                                firstImagePath = filePath;
                            }
                            imageCount++;

                            // A new summary is made for each file but all carry the same folder
                            // and cover, so only the last one is kept.
                            imageDirBean = new ImageDirBean();
                            imageDirBean.dirPath = file.getParentFile().getAbsolutePath();
                            imageDirBean.firstImagePath = firstImagePath;
                            imageDirBean.name = file.getParentFile().getName();

                            String name = StrUtil.getSubStrBeforeLast(file.getName(), ".");
                            PortraitWpBean portraitWpBean = new PortraitWpBean();
                            portraitWpBean.id = name;
                            portraitWpBean.filePath = filePath;
                            portraitWpBean.isSelected = false;
                            portraitWpBean.thumbURL = portraitWpBean.filePath;
                            portraitWpBean.imageURL = portraitWpBean.filePath;
                            portraitWpBean.wp = portraitWpBean.filePath;

                            items.add(portraitWpBean);

                        }
                    }

                    // No summary exists when every match was empty or the task was cancelled
                    // before the first file, so no folder entry is added.
                    if (imageDirBean == null) {
                        return;
                    }
                    imageDirBean.imageCount = imageCount;
                    dirItems.add(imageDirBean);
                }

                @Override
                public void deleteLocalItems(final Context context, final ArrayList<PortraitWpBean> items,
                                             final ArrayList<PortraitWpBean> selectedItems,
                                             final LocalPage.DeleteListener listener) {
                    // Any exception while starting the task is printed and dropped, so the
                    // listener is never called in that case.
                    try {
                        // Nothing starts and the listener is not called when items is empty.
                        // Otherwise the listener is notified only after the task's own finish step
                        // has run.
                        if (!items.isEmpty()) {
                            LogUtil.i(context, "Start delete --- size = " + selectedItems.size() + " beans == " + items.size());
                            // The task is given both full and selected lists and the wallpaper
                            // database adapter, and deletes on its own thread.
                            new DeleteLocalItemsTask(context, items, selectedItems, WpDbAdapter.getInstance()) {
                                @Override
                                protected void finish(Void result) {
                                    super.finish(result);
                                    if (listener != null)
                                        listener.deleteFinish();
                                    // items is logged after the task's finish step, so the size
                                    // shows the list as it is after deleting.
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

    @Override
    public ItemMetaInfo<PortraitWpBean> metaInfo() {
        // Every instance returns the shared static meta info, built on first use.
        return getMetaInfo();
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // optString gives an empty string for a missing key, and optInt, optLong and optBoolean
        // give 0 or false, so absent fields never throw.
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
        JSONObject userJSONObject = json.optJSONObject("user");
        if (userJSONObject != null) {
            // The existing user object is filled in place and keeps its previous values when
            // "user" is missing.
            user.readJson(userJSONObject);
        }
        {// cid
            cid = "";
            final JSONArray categorys = json.optJSONArray("cid");
            if (categorys != null) {
                final int len = categorys.length();
                // Each pass overwrites cid, so cid [3, 7] leaves "7".
                for (int i = 0; i < len; i++) {
                    cid = categorys.get(i).toString();
                }
            }
        }
        {// tags
            final JSONArray tagsJson = json.optJSONArray("tag");
            if (tagsJson != null) {
                final int tLen = tagsJson.length();
                for (int j = 0; j < tLen; j++) {
                    // Tags are appended to the existing list, so calling readJson twice on one
                    // bean holds both sets of tags.
                    tags.add(tagsJson.getString(j));
                }
            }
        }
        {// taobao 链接
            final JSONArray array = json.optJSONArray("url");
            if (array != null) {
                final int len = array.length();
                for (int i = 0; i < len; i++) {
                    // Each entry must be a JSON object; any other value makes getJSONObject throw
                    // JSONException to the caller.
                    final JSONObject value = array.getJSONObject(i);
                    LinkBean linkBean = LinkBean.fromJson(LinkBean.class, value);
                    links.add(linkBean);
                }
            }
        }
    }

    /**
     * Builds the full image address for the requested size by filling rule's placeholders and
     * appending the result to wp.
     */
    public String getWpUrl(final Context context, int wpW, final int wpH) {
        LogUtil.i("WpBean", "rule = " + rule + " wpW = " + wpW + " wpH = " + wpH);
        if (TextUtils.isEmpty(rule)) {
            return wp;
        }
        // When the requested height is the display height, use the real display height if it is larger
        int realH = wpH;
        // Only a request for exactly the display height is raised to the real display height, and
        // only when that is taller.
        if (wpH == DeviceUtil.getDisplayH(context)) {
            int realDisplayH = DeviceUtil.getRealDisplayH(context);
            if (realDisplayH > wpH) {
                realH = realDisplayH;
            }
        }
        // For example wpW 1080 and wpH 1920, when 1920 is the display height and the real height
        // is 2040, fill $<Width> with 1080 and $<Height> with 2040.
        String realRule = rule.replace("$<Height>", "" + realH).replace(
                "$<Width>", "" + wpW);
        return wp + realRule;
    }

    /**
     * Get the thumbnail url for the entity
     *
     * @return The thumbnail url for the entity
     */
    public String getThumbURL() {
        // Both online and local list cells load their image from this value.
        return thumbURL;
    }

    /**
     * Get the imageUrl for the entity
     *
     * @return The imageUrl for the entity
     */
    public String getImageURL() {
        // For local beans this is the absolute path of the image file.
        return imageURL;
    }


}
