package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;

import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the app knows about one kind of item: its type number and module name on the content
 * server, its resources, its grid shape, and how its items are parsed, shown, opened and kept
 * locally. Each bean class builds one (often an anonymous subclass overriding what differs) in
 * its static getMetaInfo(). It travels in Bundles, so it is Serializable.
 */
public class ItemMetaInfo<T extends ItemBean> implements Serializable {

    private static final long serialVersionUID = 6480541779618451266L;

    public Class<T> cls;
    /** The type number in the server's JSON (wallpaper 1, live wallpaper 2, album 7...) */
    public int type;
    /** The module name in the server's URLs and answers (res.&lt;module&gt;) */
    public String module;
    /** The kind's short name, e.g. for per-kind preference keys */
    public String name;
    public int nameResId;
    /** The layout of an item in lists */
    public int itemResId;
    /** The layout of an item in the local (downloaded) list */
    public int localItemResId;
    public int colorResId;
    public int tabBgResId;
    public int iconResId;
    public int tabColorResId;
    public int detailBtnBgResId;
    /** Items per grid row */
    public int columns;
    /** Width / height of a grid cell */
    public float aspectRatio;
    /** Cell padding in dp */
    public int padding;
    /** The local list is in select mode (set by LocalPage, handed to the local cells) */
    public boolean isSelectedMode;

    public ItemMetaInfo() {
    }

    /**
     * The beans pass every value of their kind in this order; navResId and the three ints after
     * detailBtnBgResId are read by nothing in the app, so they are not kept.
     */
    public ItemMetaInfo(Class<T> cls, int type, String module, String name, int nameResId,
                        int itemResId, int localItemResId, int colorResId, int tabBgResId,
                        int iconResId, int navResId, int tabColorResId, int detailBtnBgResId,
                        int reserved1, int reserved2, int reserved3, int columns,
                        float aspectRatio, int padding) {
        this.cls = cls;
        this.type = type;
        this.module = module;
        this.name = name;
        this.nameResId = nameResId;
        this.itemResId = itemResId;
        this.localItemResId = localItemResId;
        this.colorResId = colorResId;
        this.tabBgResId = tabBgResId;
        this.iconResId = iconResId;
        this.tabColorResId = tabColorResId;
        this.detailBtnBgResId = detailBtnBgResId;
        this.columns = columns;
        this.aspectRatio = aspectRatio;
        this.padding = padding;
    }

    // ---- the kinds

    /**
     * The kinds the server can name by type number or module name, e.g. in a home unit, a
     * banner or an album.
     */
    private static List<ItemMetaInfo<? extends ItemBean>> kinds() {
        return Arrays.<ItemMetaInfo<? extends ItemBean>>asList(
                WpBean.getMetaInfo(), PortraitWpBean.getMetaInfo(), LwBean.getMetaInfo(),
                SlBean.getMetaInfo(), RtBean.getMetaInfo(), AvatarBean.getMetaInfo(),
                VwBean.getMetaInfo(), AlbumBean.getMetaInfo(), SubjectBean.getMetaInfo(),
                CategoryBean.getMetaInfo(), BannerBean.getMetaInfo(), ColumnBean.getMetaInfo(),
                UnitBean.getMetaInfo(), UpgradeBean.getMetaInfo(), WebBean.getMetaInfo(),
                AlertBean.getMetaInfo(), CommentBean.getMetaInfo(), AppBean.getMetaInfo(),
                UserBean.getMetaInfo());
    }

    /**
     * The kind of this type number, or null for an unknown one.
     */
    public static ItemMetaInfo<? extends ItemBean> from(int type) {
        for (ItemMetaInfo<? extends ItemBean> info : kinds()) {
            if (info.type == type) {
                return info;
            }
        }
        return null;
    }

    /**
     * The kind of this module name (or short name), ignoring case, or null for an unknown one.
     */
    public static ItemMetaInfo<? extends ItemBean> from(String module) {
        for (ItemMetaInfo<? extends ItemBean> info : kinds()) {
            if (info.module.equalsIgnoreCase(module) || info.name.equalsIgnoreCase(module)) {
                return info;
            }
        }
        return null;
    }

    // ---- parsing

    /**
     * A new item read from its JSON object, with resType set to this kind's type; null for a
     * null object or one that can't be read.
     */
    public T getItemFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            T item = cls.getConstructor().newInstance();
            item.readJson(json);
            item.resType = type;
            return item;
        } catch (Exception e) {
            LogUtil.e(this, "getItemFromJson", module + ": " + e);
            return null;
        }
    }

    /**
     * The item at res.&lt;module&gt; of a server answer, or null.
     */
    public T getItemFromJson(String json) {
        return getItemFromJson(json, "res", module);
    }

    /**
     * The item at json[key][subKey], or null.
     */
    public T getItemFromJson(String json, String key, String subKey) {
        JSONObject parent = object(json, key);
        return parent == null ? null : getItemFromJson(parent.optJSONObject(subKey));
    }

    /**
     * The items at res.&lt;module&gt; of a server answer; empty when there are none.
     */
    public ArrayList<T> getItemListFromJson(String json) {
        return getItemListFromJson(json, "res", module);
    }

    /**
     * The items of the array json[key][subKey]; empty when there is none.
     */
    public ArrayList<T> getItemListFromJson(String json, String key, String subKey) {
        return getItemListFromJson(object(json, key), subKey);
    }

    /**
     * The items of the array json[key]; elements that can't be read are left out.
     */
    public ArrayList<T> getItemListFromJson(JSONObject json, String key) {
        ArrayList<T> items = new ArrayList<T>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            T item = getItemFromJson(array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The items of this kind in a page of a list answer (res.&lt;module&gt;).
     */
    public List<T> getMetaItemListFromJson(String json) {
        return getItemListFromJson(json);
    }

    private JSONObject object(String json, String key) {
        try {
            return new JSONObject(json).optJSONObject(key);
        } catch (Exception e) {
            LogUtil.e(this, "object", module + ": " + e);
            return null;
        }
    }

    // ---- list cells

    /**
     * A list cell: the kind's item layout, inflated without a parent.
     */
    public View createItemView(LayoutInflater inflater, int position, T item) {
        return inflater.inflate(itemResId, null);
    }

    /**
     * Kinds shown in lists override this; the default binds nothing.
     */
    public ItemViewHolder<T> createItemViewHolder(View itemView, int position, T item) {
        return new ItemViewHolder<T>() {
            @Override
            public void updateView(Context context, int position, T item) {
            }
        };
    }

    /**
     * Opens the detail pages of the items at the clicked one; the cell's tag is its index (no tag
     * opens the first).
     */
    public View.OnClickListener createItemClickListener(final ArrayList<T> items) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = v.getTag() == null ? 0 : (Integer) v.getTag();
                DetailActivity.launch(v.getContext(), null, null, items, index);
            }
        };
    }

    /** A cell of a home unit; the list cell by default */
    public View createHomeItemView(LayoutInflater inflater, int position, T item) {
        return createItemView(inflater, position, item);
    }

    public ItemViewHolder<T> createHomeItemViewHolder(View itemView, int position, T item) {
        return createItemViewHolder(itemView, position, item);
    }

    public View.OnClickListener createHomeItemClickListener(ArrayList<T> items) {
        return createItemClickListener(items);
    }

    /** A cell of a search-all unit; the list cell's holder by default */
    public ItemViewHolder<T> createSearchAllItemViewHolder(View itemView, int position, T item) {
        return createItemViewHolder(itemView, position, item);
    }

    /**
     * The "more" button of a unit of this kind; null (no button) by default.
     */
    public View.OnClickListener createMoreClickListener() {
        return null;
    }

    /**
     * The "show all" button of a search-all unit of this type; null (nothing to open) by default.
     */
    public View.OnClickListener createSearchAllMoreClickListener(Context context, int type) {
        return null;
    }

    // ---- pages

    /**
     * The tabs of the kind's own screen: the newest and the hottest items by default.
     */
    public List<PageWithTabFactory> getPageFactories(Context context) {
        List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
        factories.add(ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
        factories.add(ContentPage.getFactoryForHotList(this, UrlUtil.getItemListUrl(module), false));
        return factories;
    }

    /** The analytics names of the tabs, in the order of getPageFactories */
    public List<String> getPageFactoriesIndexNames(Context context) {
        return new ArrayList<String>(Arrays.asList("new", "hot"));
    }

    /**
     * The kind's tab on a user's page; null when it has none.
     */
    public PageWithTabFactory createUserTabFactory() {
        return null;
    }

    /**
     * The view above an item's comments on its detail page; null for none.
     */
    public View createDetailHeader(Context context, T item, DetailPage<T> page) {
        return null;
    }

    /**
     * The action bar under an item's detail page; null for none.
     */
    public View createDetailBottomBar(Context context, T item, DownLoadFinishListener listener, DetailPage<T> page) {
        return null;
    }

    // ---- local items

    /**
     * A cell of the local list: the kind's local item layout, inflated without a parent.
     */
    public View createLocalItemView(LayoutInflater inflater, int position, T item) {
        return inflater.inflate(localItemResId, null);
    }

    public ItemViewHolder<T> createLocalItemViewHolder(View itemView, int position, T item, LocalItemListAdapter<T> adapter) {
        return createItemViewHolder(itemView, position, item);
    }

    /**
     * Loads the kind's items kept on the device; kinds that keep none report an empty list.
     */
    public void loadLocalItems(Context context, LocalPage.LoadItemListener<T> listener) {
        listener.startLoadItems();
        listener.finishLoadItems(new ArrayList<T>());
    }

    /**
     * Loads every image on the device that the filter accepts; the kind's own local items by
     * default.
     */
    public void loadLocalAllItems(Context context, FilenameFilter filter, LocalPage.LoadItemListener<T> listener) {
        loadLocalItems(context, listener);
    }

    /**
     * Deletes the selected local items (files and records); the listener hears when it is done.
     * An empty list deletes nothing.
     */
    public void deleteLocalItems(final Context context, ArrayList<T> items, ArrayList<T> selected,
                                 final LocalPage.DeleteListener listener) {
        if (items.isEmpty()) {
            return;
        }
        new DeleteLocalItemsTask(context, (ArrayList) items, (ArrayList) selected, WpDbAdapter.getInstance()) {
            @Override
            protected void finish(Void result) {
                super.finish(result);
                if (listener != null) {
                    listener.deleteFinish();
                }
            }
        }.execute();
    }

    /**
     * Opens the detail pages of the local items at the clicked one.
     */
    public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<T> items) {
        DetailActivity.launch(view.getContext(), null, null, items, position);
    }
}
