/*
 * A blank cell that fills out a grid row. Its meta info overrides the list cell to be an empty
 * View with no click listener, and its JSON reading does nothing.
 */
package com.ixdetro.picasso.model.bean;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An empty grid cell that pads a row (resType 0).
 */
public class PlaceHolderBean extends ItemBean {

    private static final long serialVersionUID = -4316398564616451466L;

    /**
     * Nothing to read: a placeholder has no data of its own.
     */
    @Override
    public void readJson(JSONObject json) throws JSONException {
    }

    @Override
    public ItemMetaInfo<PlaceHolderBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<PlaceHolderBean> sMetaInfo;

    public static ItemMetaInfo<PlaceHolderBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Type 0 and one column. The anonymous subclass is Serializable through ItemMetaInfo,
            // so it carries its own serialVersionUID.
            sMetaInfo = new ItemMetaInfo<PlaceHolderBean>(PlaceHolderBean.class, 0, "placeholder", "placeholder",
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0f, 0) {
                private static final long serialVersionUID = 8911734026435164418L;

                @Override
                public View createItemView(LayoutInflater inflater, int position, PlaceHolderBean item) {
                    // A plain View is used rather than itemResId, which is 0 here and so names no
                    // layout.
                    return new View(inflater.getContext());
                }

                @Override
                public View.OnClickListener createItemClickListener(ArrayList<PlaceHolderBean> items) {
                    return null;
                }
            };
        }
        return sMetaInfo;
    }
}
