package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WpOnekeyURLUtil {
    private static final String tag = "WpOnekeyURLUtil";


    // 一键换壁纸缓存队列
    private static List<String> cacheWallpaperURLs = new LinkedList<String>();

    private static final int CACHE_ID_COUNTS = 10;// 更换壁纸一次获取的数据量

    private static final String IMAGE_LIST_SORT = "date";
    /**
     * False only while a refill request is in progress; reset to true on both the null path and
     * the data path.
     */
    private static boolean mUpdateImageListEndForOneKey = true; // 获取数据更新完毕
    /**
     * Offset factor: skip = r * CACHE_ID_COUNTS with r from 0 to 49, so skip runs from 0 to 490 in
     * steps of 10.
     */
    private static final int CACHE_RANDOM_MAX = 50;// 随机获取数据用

    /**
     * Refills when the cache is empty or the CATEGORY_CHANGED flag is set, then clears the flag.
     * Returns a random cached URL and removes it, so no URL repeats within one batch, or null when
     * the refill left none.
     */
    public static String getNextWallpaperURL(Context context, int width,
                                             int height, String id) throws IOException {
        boolean update = PrefUtil.getBoolean(context, "CATEGORY_CHANGED", false); // 如果一键换壁纸列表更新，将重新加载数据
        if (cacheWallpaperURLs.size() == 0 || update) {
            updateCacheIDList(context, id, width, height);
            PrefUtil.putBoolean(context, "CATEGORY_CHANGED", false);
        }
        if (cacheWallpaperURLs.size() == 0) {
            return null;
        }
        // For example, with 3 URLs left the position is 0, 1 or 2, and the list shrinks to 2.
        int position = random(cacheWallpaperURLs.size());
        String url = cacheWallpaperURLs.get(position);
        cacheWallpaperURLs.remove(position);
        return url;
    }

    private static int random(int listSize) {
        // Creates a new Random on every call. Both callers pass a positive bound, which nextInt
        // requires.
        Random random = new Random();
        int r = random.nextInt(listSize);
        return r;
    }

    /**
     * 更新一键换壁纸的图片URL缓存；已有更新在进行时直接返回
     * 
     * @throws IOException 没有网络连接时
     */
    private static void updateCacheIDList(Context context, String id, int width, int height) throws IOException {
        // The connection check comes before the in-progress check, so a caller without a
        // connection gets the IOException even while a refill runs.
        if (!NetUtil.hasConnection(context)) {
            throw new IOException("network is available");
        }
        // Returns without touching the cache; if the cache is still empty, getNextWallpaperURL
        // then returns null.
        if (!mUpdateImageListEndForOneKey) {
            LogUtil.i(tag, "update image list ing");
            return;
        }

        String[] cacheTempListForOneKey = null;
        mUpdateImageListEndForOneKey = false;
        cacheTempListForOneKey = getImagesURLFromURL(
                context, id, CACHE_ID_COUNTS, width, height);
        // A failed request or parse keeps the previous cache contents, even when the category flag
        // asked for a reload.
        if (cacheTempListForOneKey == null) {
            mUpdateImageListEndForOneKey = true;
            return;
        }
        mUpdateImageListEndForOneKey = true;

        int len = cacheTempListForOneKey.length;
        // The cache is cleared only once new data is in hand, then filled in server order; the
        // randomness comes from the pick, not the order.
        cacheWallpaperURLs.clear();
        for (int i = 0; i < len; i++) {
            cacheWallpaperURLs.add(cacheTempListForOneKey[i]);
        }
    }

    private static String[] getImagesURLFromURL(Context ctx, String id,
            int count, int width, int height) {
        int r = random(CACHE_RANDOM_MAX);
        String url = Const.URL.Wp.IMG_LIST_CATE_BATCH + "?cids=" + id + "&skip="
                + r * CACHE_ID_COUNTS + "&limit=" + CACHE_ID_COUNTS
                + "&order=" + IMAGE_LIST_SORT + "&width=" + width + "&height=" + height;
        LogUtil.i(tag, "getImagesURLFromURL", "url = " + url);
        String responseJson = NetUtil.requestData(ctx, url);
        if (responseJson == null) {
            LogUtil.w(tag, "run", "http return null");
            return null;
        }

        // Sized to count, the limit sent in the request.
        String[] tempImageList = new String[count];
        String[] imageList = null;
        try {
            List<WpBean> wpBeans = WpBean.getMetaInfo()
                    .getItemListFromJson(responseJson);
            LogUtil.w(tag, "getImagesURLFromURL", "wpBeans size = " + wpBeans.size());
            int len = 0;
            for (int i = 0; i < wpBeans.size(); i++) {
                if (!wpBeans.get(i).isCopyright) { //版权类图片不能被设置为壁纸
                    tempImageList[len] = wpBeans.get(i).getWpUrl(ctx, width, height);
                    LogUtil.i(tag, "imageList i = " + tempImageList[len]);
                    len ++;
                }
            }
            
            imageList = new String[len];
            for (int i = 0; i < imageList.length; i++) {
                imageList[i] = tempImageList[i];
            }
            LogUtil.w(tag, "getImagesURLFromURL", "imageList size = " + imageList.length);
        } catch (Exception e) {
            e.printStackTrace();
            imageList = null;
        }

        return imageList;
    }

    public static List<WpBean> getImagesIdsFromURL(Context ctx, List<Boolean> flags,
            String[] ids, int limit, int page, String sort) {
        // Joins with commas the ids whose flag is true. For example, ids {a,b,c} with flags
        // {true,false,true} give "a,c". With no flag set, id stays null and string concatenation
        // writes cids=null. flags needs at least ids.length entries.
        String id = null;
        for (int i = 0; i < ids.length; i++) {
            if (flags.get(i)) {
                if (id == null) {
                    id = ids[i];
                } else {
                    id += "," + ids[i];
                }
            }
        }
        // page is used directly as the skip count, not multiplied by limit, and no width or height
        // is sent.
        String url = Const.URL.Wp.IMG_LIST_CATE_BATCH + "?cids=" + id + "&skip="
                + page + "&limit=" + limit + "&order=" + sort;
        LogUtil.i(tag, "getImagesIdsFromURL", "url = " + url);
        String responseJson = NetUtil.requestData(ctx, url);
        LogUtil.i(tag, "getImagesIdsFromURL", url + "?cids=" + id + "&skip="
                + page + "&limit=" + limit + "&order=" + sort);
        if (responseJson == null) {
            LogUtil.w(tag, "run", "http return null");
            return null;
        }

        // A parse failure is logged and returns null, the same result as a failed request.
        ArrayList<WpBean> wpBeans = null;
        try {
            wpBeans = WpBean.getMetaInfo()
                    .getItemListFromJson(responseJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wpBeans;
    }
}
