/*
 * Looks up and deletes VwBean rows by uuid through LitePal, returning false or 0 instead of
 * throwing when no rows are stored or the query fails.
 */
package com.ixdetro.picasso.util.videowallpaper;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DBUtil {
    public static boolean hasItem(VwBean item) {
        try {
            // The uuid query runs only when isExist reports stored VwBean rows. Exceptions and
            // Errors alike are printed and reported as not found.
            if (DataSupport.isExist(VwBean.class)) {
                List<VwBean> list = DataSupport.where("uuid = ?", item.getUuid()).find(VwBean.class);
                if (list != null && list.size() > 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps the uuid in a temporary bean so both overloads share one query path.
     */
    public static boolean hasItem(String uuid) {
        VwBean item = new VwBean();
        item.setUuid(uuid);
        return hasItem(item);
    }

    public static int deleteItem(VwBean item) {
        try {
            if (DataSupport.isExist(VwBean.class)) {
                // Returns the number of rows deleted, which is 0 if none matched.
                return DataSupport.deleteAll(VwBean.class, "uuid = ?", item.getUuid());
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return 0;
    }
}
