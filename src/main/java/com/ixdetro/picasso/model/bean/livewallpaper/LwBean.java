/*
 * Describes a live wallpaper item and builds the one shared metadata object that tells the generic
 * list, detail and local pages how to show and handle such items. Items come from JSON through
 * readJson or from the local database through getLocalItems, and cross component boundaries as
 * Parcels, so writeToParcel and the private Parcel constructor must keep the same field order. The
 * metadata object is created lazily into the static sMetaInfo and supplies view holders, click
 * listeners, detail header and bottom bar, tab page factories, and local loading and deletion.
 * Page factories are cached in the static sPageFactories until initPageFactory discards them, and
 * rows of unfinished local items get a button that starts, pauses or resumes the download.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.Logger;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.androidesk.R;
import com.quarivik.adkit.polymers.polymer.ADTool;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits id, filePath, isSelected, isAd, resType and isAdBean from EntityItemBean; these
 * inherited fields are parcelled here alongside the class's own fields.
 */
public class LwBean extends EntityItemBean implements Parcelable {

    /**
     * Starts as an empty UserBean so readJson can fill it in place when the JSON carries a "user"
     * object.
     */
    public UserBean user = new UserBean();
    /**
     * cid holds one category id as a string; readJson keeps only the last entry of the "cid"
     * array, or "" when there is none.
     */
    public String name, rname, desc, imageURL, zipURL, mp4URL, author, conf, cid;
    public double atime;
    public int size, rank, confver, diy;
    public boolean isFav;
    /**
     * A score above zero makes the list and home rows show the score tag; readJson always resets
     * it to 0.
     */
    public int score = 0;
    /**
     * Both lists are filled by appending in readJson and are never cleared there.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<LinkBean> links = new ArrayList<>();
    /**
     * Set from the detail page arguments in createDetailHeader rather than from JSON.
     */
    public OnlineTaobaoAdBean adBean;

    /**
     * Always returns false for this class, whatever the diy field holds.
     */
    public boolean isDiy() {
        return false;
    }

    public LwBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must be changed at the same position in the other, or every later read gets
     * the wrong value.
     */
    private LwBean(Parcel in) {
        name = in.readString();
        rname = in.readString();
        desc = in.readString();
        imageURL = in.readString();
        zipURL = in.readString();
        mp4URL = in.readString();
        author = in.readString();
        conf = in.readString();
        atime = in.readDouble();
        size = in.readInt();
        rank = in.readInt();
        confver = in.readInt();
        isFav = in.readByte() != 0;
        diy = in.readInt();
        score = in.readInt();
        cid = in.readString();
        // A null class loader suffices for a list of Strings, which the platform loader can
        // resolve; links and the parcelables below need their own class's loader.
        tags = in.readArrayList(null);
        links = in.readArrayList(LinkBean.class.getClassLoader());
        adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * Returns the shared static metadata, so every LwBean instance reports the same object.
     */
    @Override
    public ItemMetaInfo<LwBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Creates the metadata on first call and returns the same instance afterwards;
     * setHomeItemMargin reads columns from sMetaInfo and so relies on this having run first.
     */
    public static ItemMetaInfo<LwBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // The anonymous subclass supplies all per-type behaviour; the numeric constructor
            // arguments are passed through to ItemMetaInfo as given.
            sMetaInfo = new ItemMetaInfo<LwBean>(LwBean.class, 2, "livewallpaper", "live", R.string.livewallpaper, R.layout.lw_item, R.layout.lw_local_item, R.color.main_livewallpaper, R.drawable.selector_tab_lw, R.drawable.lw_album, R.drawable.selector_nav_lw, R.color.selector_tab_name_text, R.drawable.selector_btn_bg_lw, 2, 1, 3, 3, 0.667F, 3) {

                private static final long serialVersionUID = -1971948346466950618L;

                // Home rows bind a thumbnail, set margins from the row position and toggle the
                // score tag on every update, with no check for an unchanged item.
                @Override
                public ItemViewHolder<LwBean> createHomeItemViewHolder(View view, int position, LwBean item) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final TextView scoreTag = (TextView) view.findViewById(R.id.lw_score_tag);
                    return new ItemViewHolder<LwBean>() {
                        public void updateView(Context context, int position, LwBean bean) {
                            // Margins depend on position modulo the column count, so they are
                            // recomputed each bind because recycled views may move to another
                            // column.
                            setHomeItemMargin(context, position, view);
                            GlideUtil.loadImage(context, bean.imageURL, thumb, R.drawable.loading_lw);
                            if (bean.score > 0) {
                                scoreTag.setVisibility(View.VISIBLE);
                            } else {
                                scoreTag.setVisibility(View.GONE);
                            }
                        }
                    };
                }

                // Local rows show a title, a selection cover and, for items whose file is missing,
                // the continue-download controls.
                @Override
                public ItemViewHolder<LwBean> createLocalItemViewHolder(final View view, int position, final LwBean item, final LocalItemListAdapter<LwBean> adapter) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final TextView title = (TextView) view.findViewById(R.id.title);
                    final ImageView cover = (ImageView) view.findViewById(R.id.cover);
                    // Any Exception or Error while loading the cover drawable is only printed,
                    // leaving the cover with whatever drawable the layout gave it.
                    try {
                        cover.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e){
                        e.printStackTrace();
                    }

                    final View continueDownloadLayout = view.findViewById(R.id.continue_download_layout);
                    final TextView continueDownloadButton = (TextView) view.findViewById(R.id.continue_download);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(final Context context, int position, final LwBean bean) {

                            // A null filePath means getLocalItems or downloadCompleted found no
                            // downloaded file for this id, so the row offers the download
                            // controls.
                            if (bean.filePath == null) {
                                // In selection mode the download controls are hidden so taps only
                                // select rows.
                                if (isSelectedMode) {
                                    continueDownloadButton.setVisibility(View.GONE);
                                    continueDownloadLayout.setVisibility(View.GONE);
                                } else {
                                    continueDownloadButton.setVisibility(View.VISIBLE);
                                    continueDownloadLayout.setVisibility(View.VISIBLE);
                                    // Installs a fresh click listener on each bind;
                                    // setOnClickListener replaces the one from any earlier bind of
                                    // this recycled view.
                                    addContinueDownloadViewListener(context, bean, continueDownloadLayout, continueDownloadButton, progressBar);
                                }
                            } else {
                                continueDownloadLayout.setVisibility(View.GONE);
                            }
                            title.setText(bean.name);
                            cover.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, bean.imageURL, thumb, R.drawable.loading_lw);
                        }
                    };
                }


                // List rows bind a thumbnail, an optional native ad and the score tag, and
                // remember the last bound bean to skip repeated binds.
                @Override
                public ItemViewHolder<LwBean> createItemViewHolder(View view, int position, LwBean item) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final FrameLayout adRootView = (FrameLayout) view.findViewById(R.id.fl_ad_container);
                    final TextView scoreTag = (TextView) view.findViewById(R.id.lw_score_tag);
                    return new ItemViewHolder<LwBean>() {
                        /** The item this view shows */
                        private LwBean lastBean;

                        public void updateView(final Context context, int position, final LwBean bean) {
                            // skip rebinding when this view is bound to the item it shows
                            if (null != bean && lastBean != bean) {
                                lastBean = bean;
                                GlideUtil.loadImage(context, bean.imageURL, thumb);

                                //清空原有的广告
                                if (adRootView.getChildCount() > 0) {
                                    // The child count is read on every pass, but nothing is
                                    // removed inside the loop, so every child is visited before
                                    // removeAllViews below.
                                    for (int i = 0; i < adRootView.getChildCount(); i++) {
                                        final View child = adRootView.getChildAt(i);
                                        // Native ad views are destroyed before removal so their
                                        // resources go with them and are not only detached.
                                        if (child instanceof NativeExpressADView) {
                                            ((NativeExpressADView) child).destroy();
                                        }
                                    }
                                    adRootView.removeAllViews();
                                }
                                // The container is hidden on every rebind, so a row for an item
                                // that is not an ad shows no leftover ad area.
                                adRootView.setVisibility(View.GONE);

                                if (bean.isAdBean) {
                                    // The context must be an Activity here or the cast throws
                                    // ClassCastException; the ad loader receives the container to
                                    // fill.
                                    ADTool.getADTool().getManager().getNativeWrapper().loadNativeUpView((Activity) context, adRootView);
                                }

                                if (bean.score > 0) {
                                    scoreTag.setVisibility(View.VISIBLE);
                                } else {
                                    scoreTag.setVisibility(View.GONE);
                                }

                            }else{
                                // Reached when bean is null or the same object is bound again, for
                                // example when a list refresh rebinds unchanged rows.
                                Logger.e("updateView skip position--->"+position);
                            }
                        }
                    };
                }

                // Builds the tab factories once and caches them statically; later calls return the
                // same list until initPageFactory clears it.
                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The factory order here must match the names returned by
                    // getPageFactoriesIndexNames, since the two lists line up by index: category,
                    // new, hot, recommend.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<>();
                        sPageFactories.add(CategoryPage.getFactory(this));
                        sPageFactories.add(ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), true, false, null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(this, UrlUtil.getItemListUrl(module), false));
                        // The recommend tab is a web page at the app host's "/lives/list" path
                        // rather than a native list.
                        sPageFactories.add(InnerWebPage.getFactory(this, Const.URL.HOST + "/lives/list", R.string.recommend));
                    }
                    return sPageFactories;
                }

                // Returns a new list each call with the names in the same order as the factories
                // from getPageFactories.
                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    List<String> pageFactoriesIndexNames = new ArrayList<>();
                    pageFactoriesIndexNames.add("category");
                    pageFactoriesIndexNames.add("new");
                    pageFactoriesIndexNames.add("hot");
                    pageFactoriesIndexNames.add("recommend");
                    return pageFactoriesIndexNames;
                }

                @Override
                public View createDetailBottomBar(Context context, LwBean item, DownLoadFinishListener listener, DetailPage<LwBean> page) {
                    // The inflated layout's root must be an LwDetailBottomBar, otherwise the cast
                    // throws; it is inflated without a parent.
                    LwDetailBottomBar bar = (LwDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.lw_detail_bottom_bar, null);
                    bar.setItem(item, page);
                    bar.setFinishListener(listener);
                    return bar;
                }

                @Override
                public View createDetailHeader(Context context, LwBean item, DetailPage<LwBean> page) {
                    LwDetailHeader header = (LwDetailHeader) LayoutInflater.from(context).inflate(R.layout.lw_detail_header, null);
                    // Copies the ad bean from the detail page arguments into the item before
                    // header.init, so the header can see it; it becomes null when the argument is
                    // absent.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable(DetailPagerAdapter.KEY_OnlineTaobaoAdBean);
                    header.init(item, page);
                    return header;
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the click with this module's name, then opens the full content
                            // list for live wallpapers.
                            AnalysisUtil.eventHasXd("home_click_more", getMetaInfo().module, "", "");
                            ContentActivity.launch(v.getContext(), getMetaInfo());
                        }
                    };
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<LwBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each clickable item view must carry its Integer position as its tag,
                            // or the unboxing throws; the position indexes into items.
                            final int pos = (Integer) v.getTag();
                            // Analytics are recorded only for clicks inside a HomeContentPage,
                            // while the detail page opens from any page.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", pos + "", "", getMetaInfo().module, "home", items.get(pos).id);
                            }
                            // The whole list and the clicked position go to the detail screen, so
                            // it can page through neighbouring items.
                            DetailActivity.launch(v.getContext(), null, null, items, pos);
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<LwBean> items) {
                    // Any failure, such as a position outside the list, is printed and sent to
                    // Crashlytics instead of being thrown.
                    try {
                        LwBean bean = items.get(position);
                        if (bean != null) {
                            DetailActivity.launch(view.getContext(), null, null, items, position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                }

                @Override
                public void loadLocalItems(Context context, final LocalPage.LoadItemListener<LwBean> listener) {
                    new LocalItemsLoadTask<LwBean>(context, listener) {
                        @Override
                        protected ArrayList<LwBean> doInBackground(Void... params) {
                            // Without a mounted SD card the task returns its list without adding
                            // database rows.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            // Runs in doInBackground, so the database query stays off the main
                            // thread.
                            LwDbAdapter dbAdapter = LwDbAdapter.getInstance();
                            mItems.addAll(getLocalItems(context, dbAdapter));
                            return mItems;
                        }
                    }.execute();
                }

                private ArrayList<LwBean> getLocalItems(Context context, LwDbAdapter dbAdapter) {
                    final ArrayList<LwBean> localList = new ArrayList<>();
                    try {
                        // Every failure inside this block, including a missing column from
                        // getColumnIndexOrThrow, is caught below, and whatever rows were read so
                        // far are returned.
                        final Cursor cursor = dbAdapter.findAll(context);
                        final int idColumnIndex = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID);
                        final int nameColumnIndex = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_NAME);
                        final int zipUrlColumnIndex = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_ZIP_URL);
                        final int imageUrlIndex = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_IMAGE_URL);
                        final int diyIndex = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CONF);
                        // Rows are read from last to first, so the list is in reverse cursor
                        // order; for an empty cursor isBeforeFirst is true at once and the loop
                        // adds nothing.
                        cursor.moveToLast();
                        while (!cursor.isBeforeFirst()) {
                            LwBean bean = new LwBean();
                            bean.id = cursor.getString(idColumnIndex);
                            bean.name = cursor.getString(nameColumnIndex);
                            bean.zipURL = cursor.getString(zipUrlColumnIndex);
                            bean.imageURL = cursor.getString(imageUrlIndex);
                            bean.diy = cursor.getInt(diyIndex);
                            bean.filePath = null;
                            // A bean counts as downloaded only when a file or directory named by
                            // its id exists under the local live wallpaper directory;
                            // downloadCompleted sets filePath to the same path.
                            String filePath = Const.Dir.LOCAL_LW + File.separator + bean.id;
                            File file = new File(filePath);
                            if (file.exists()) {
                                bean.filePath = filePath;
                            }
                            localList.add(bean);
                            cursor.moveToPrevious();
                        }
                        // Closes the cursor once every row has been read.
                        CtxUtil.closeDBCursor(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return localList;
                }

                @Override
                public void deleteLocalItems(final Context context, final ArrayList<LwBean> items, final ArrayList<LwBean> selected, final LocalPage.DeleteListener listener) {
                    // With an empty items list nothing is deleted and the listener is never
                    // called.
                    if (!items.isEmpty()) {
                        LogUtil.i(context, "Start delete --- size = " + selected.size() + " beans == " + items.size());
                        new DeleteLocalItemsTask(context, items, selected, LwDbAdapter.getInstance()) {
                            @Override
                            protected void finish(Void result) {
                                // Runs the base finish first, then notifies the page that deletion
                                // has ended.
                                super.finish(result);
                                if (listener != null) {
                                    listener.deleteFinish();
                                }
                                LogUtil.i(context, "finish delete end beans size == " + items.size());
                            }
                        }.execute();
                    }
                }

            };
        }
        return sMetaInfo;
    }

    /**
     * Sets left and right margins by column; every column gets margin_right above and below. For
     * example, with 3 columns, position 4 gives 4 % 3 == 1 and so margin_mid on both sides.
     */
    private static void setHomeItemMargin(Context context, int position, View view) {
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int margin_left = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int margin_right = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int margin_mid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        // The first column touches the left edge, so its left margin is 0.
        if (position % sMetaInfo.columns == 0 ) {
            vlp.setMargins(0, margin_right, margin_right, margin_right);
        } else if (position % sMetaInfo.columns == 1) {
            vlp.setMargins(margin_mid, margin_right, margin_mid, margin_right);
        } else if (position % sMetaInfo.columns == 2) {

            // The third column touches the right edge, so its right margin is 0; with more than
            // three columns, later remainders match no branch and keep zero margins.
            vlp.setMargins(margin_left, margin_right, 0, margin_right);
        }
        // Replaces the view's layout params on each call, so the margins follow the current
        // position.
        view.setLayoutParams(vlp);
    }

    /**
     * Toggles between pausing and starting or resuming one bean's download, using the button's own
     * text as the state.
     */
    private static void addContinueDownloadViewListener(final Context context, final LwBean bean, final View continueDownloadLayout, final TextView continueDownloadButton, final ProgressBar progressBar) {
        continueDownloadButton.setOnClickListener(new View.OnClickListener() {
            /** The listener of this button's last start or resume, replaced by the next one */
            private DownloadListener mDownloadListener;

            @Override
            public void onClick(View v) {
                // If the button reads "pause" the download is running, so this click pauses it and
                // relabels the button for continuing.
                if (continueDownloadButton.getText().equals(v.getContext().getResources().getString(R.string.pause))) {
                    DownloadCommonUtils.pause(context, bean);
                    continueDownloadButton.setText(R.string.download_continue);
                } else {
                    try {
                        // The database row is inserted before the download is queued, so the item
                        // stays in the local list even if the app stops mid-download.
                        LwDbAdapter.getInstance().safeInsertLiveWallpaper(context, bean.id, bean.name, bean.imageURL, bean.zipURL, bean.diy);
                        DownloadCommonUtils.add(context, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the click returns before any listener is registered or the
                        // button changes, so the user can simply tap again.
                        ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
                        return;
                    }
                    // A new listener takes the place of the last one with DownloadReceiver on every
                    // start or resume click. It hears only this bean's download (ids compared
                    // without regard to case), and is removed once that download ends.
                    DownloadReceiver.removeDownloadListener(mDownloadListener);
                    mDownloadListener = new DownloadListener() {
                        @Override
                        public void downloadProgressUpdate(String id, int type, int progress, int totalSize) {
                            // Progress events for other downloads are ignored; the bar shows
                            // whatever value the receiver reports.
                            if (id.equalsIgnoreCase(bean.id)) {
                                progressBar.setProgress(progress);
                            }
                        }

                        @Override
                        public void downloadCompleted(String id, int version) {
                            LogUtil.i(tag, "downloadCompleted id = " + id);
                            if (!id.equalsIgnoreCase(bean.id)) {
                                return;
                            }
                            // The listener removes itself on completion so later broadcasts no
                            // longer reach this row.
                            DownloadReceiver.removeDownloadListener(this);
                            progressBar.setVisibility(View.GONE);
                            // Gives the bean the same path getLocalItems checks, so later binds
                            // treat it as downloaded and hide the controls.
                            String filePath = Const.Dir.LOCAL_LW + File.separator + bean.id;
                            bean.filePath = filePath;
                            continueDownloadLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void downloadPaused(String id, int version) {
                            LogUtil.i(tag, "downloadPaused id = " + id);
                            // A pause coming from elsewhere relabels the button too, so the next
                            // tap resumes instead of pausing.
                            if (id.equalsIgnoreCase(bean.id)) {
                                continueDownloadButton.setText(R.string.download_continue);
                            }
                        }

                        @Override
                        public void downloadContinued(String id, int version) {
                            LogUtil.i(tag, "downloadContinued id = " + id);
                        }

                        @Override
                        public void downloadStoped(String id, int version) {
                            LogUtil.i(tag, "downloadStoped id = " + id);
                            // A stopped download unregisters the listener only; the row's views
                            // are left unchanged.
                            if (id.equalsIgnoreCase(bean.id)) {
                                DownloadReceiver.removeDownloadListener(this);
                            }
                        }

                        @Override
                        public void downloadError(String id, int errorCode) {
                            // Errors for other downloads are ignored; a matching one unregisters
                            // the listener and shows a short failure toast.
                            if (!id.equalsIgnoreCase(bean.id)) {
                                return;
                            }
                            DownloadReceiver.removeDownloadListener(this);
                            Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
                        }
                    };
                    DownloadReceiver.addDownloadListener(mDownloadListener);

                    // The bar and the "pause" label are set only after the listener is registered,
                    // so the next tap takes the pause branch.
                    progressBar.setVisibility(View.VISIBLE);
                    continueDownloadButton.setText(R.string.pause);

                    LogUtil.i(tag, "id = " + bean.id + " name = " + bean.name + " url =" + bean.zipURL);
                }
            }
        });
    }

    /**
     * Drops the cached tab factories so the next getPageFactories call builds new ones, for
     * example after the URLs they capture change.
     */
    public static void initPageFactory() {
        if (sPageFactories != null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    /**
     * Log tag shared by the download listeners and readJson.
     */
    private final static String tag = LwBean.class.getSimpleName();
    /**
     * Required by Parcelable; createFromParcel uses the private constructor, which reads in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<LwBean> CREATOR = new Parcelable.Creator<LwBean>() {
        @Override
        public LwBean createFromParcel(Parcel in) {
            return new LwBean(in);
        }

        @Override
        public LwBean[] newArray(int size) {
            return new LwBean[size];
        }
    };

    @Override
    public void readJson(JSONObject obj) throws JSONException {
        // optString returns "" for a missing key, so string fields become empty rather than null
        // after parsing.
        id = obj.optString("id");
        name = obj.optString("name");
        rname = obj.optString("rname");
        // optDouble yields NaN when "atime" is missing; optInt below yields 0 for missing numbers.
        atime = obj.optDouble("atime");
        author = obj.optString("author");
        conf = obj.optString("conf");
        // The image URL comes from "imgid", the zip from "zip" and the video preview from
        // "preview".
        imageURL = obj.optString("imgid");
        zipURL = obj.optString("zip");
        mp4URL = obj.optString("preview");
        size = obj.optInt("size");
        rank = obj.optInt("rank");
        desc = obj.optString("desc");
        confver = obj.optInt("confver");
        // Score and diy are reset on every parse and never read from the JSON.
        score = 0;
        final JSONObject userObj = obj.optJSONObject("user");
        if (userObj != null) {
            user.readJson(userObj);
        }

        diy = 0;
        cid = "";
        // Each entry overwrites cid, so it ends with the last element's string form, for example
        // ["5","9"] gives "9".
        final JSONArray jArrayCids = obj.optJSONArray("cid");
        if (jArrayCids != null) {
            for (int i = 0; i < jArrayCids.length(); i++) {
                cid = jArrayCids.get(i).toString();
            }
        }

        // getString throws JSONException for an element it cannot read as a string, which readJson
        // passes on to its caller.
        final JSONArray tagsObj = obj.optJSONArray("tag");
        if (tagsObj != null) {
            int tagsLength = tagsObj.length();
            for (int i = 0; i < tagsLength; i++) {
                final String tag = tagsObj.getString(i);
                tags.add(tag);
            }
        }

        // Links are parsed from the "url" array; getJSONObject throws if an element is not an
        // object.
        final JSONArray linksObj = obj.optJSONArray("url");
        if (linksObj != null) {
            for (int i = 0, size = linksObj.length(); i < size; i++) {
                final JSONObject linkObj = linksObj.getJSONObject(i);
                links.add(LinkBean.fromJson(LinkBean.class, linkObj));
            }
        }
        LogUtil.i(tag, "mp4Url = " + mp4URL);
    }

    /**
     * Returns 0, declaring no file descriptors in the parcelled content.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; booleans go as single bytes, 1
     * for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rname);
        dest.writeString(desc);
        dest.writeString(imageURL);
        dest.writeString(zipURL);
        dest.writeString(mp4URL);
        dest.writeString(author);
        dest.writeString(conf);
        dest.writeDouble(atime);
        dest.writeInt(size);
        dest.writeInt(rank);
        dest.writeInt(confver);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeInt(diy);
        dest.writeInt(score);
        dest.writeString(cid);
        dest.writeList(tags);
        dest.writeList(links);
        // The ad bean is written with flags 0 while user is written with the caller's flags.
        dest.writeParcelable(adBean, 0);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeParcelable(user, flags);
    }

    /**
     * Built by getPageFactories and cleared by initPageFactory; shared by all LwBean instances.
     */
    private static List<PageWithTabFactory> sPageFactories;
    /**
     * Set once by getMetaInfo and read by setHomeItemMargin for the column count.
     */
    private static ItemMetaInfo<LwBean> sMetaInfo;
    private static final long serialVersionUID = -2232089418962791001L;
}
