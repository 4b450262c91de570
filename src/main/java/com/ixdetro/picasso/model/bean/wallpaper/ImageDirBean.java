/*
 * Describes one folder of device images for a list row: its path, the image shown as its
 * thumbnail, its name and its image count. The fields are set from outside the class, since
 * readJson reads nothing. The Parcel methods carry the four fields, and the meta info built once
 * in getMetaInfo binds them to the image_dir_item row.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import org.json.JSONObject;

/**
 * A folder of images on the device, as the local image lists group them: its newest image shows
 * it, with its name and how many images it holds.
 */
public class ImageDirBean extends ItemBean {

    private static final long serialVersionUID = 2219433316450387620L;

    private static ItemMetaInfo<ImageDirBean> sMetaInfo;

    public String dirPath;
    public String firstImagePath;
    public String name;
    public int imageCount;

    public ImageDirBean() {
    }

    /**
     * Reads the four fields in writeToParcel's order; inherited fields such as id and resType
     * aren't written, so a rebuilt bean keeps whatever ItemBean's constructor leaves in them.
     */
    private ImageDirBean(Parcel in) {
        dirPath = in.readString();
        firstImagePath = in.readString();
        name = in.readString();
        imageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirPath);
        dest.writeString(firstImagePath);
        dest.writeString(name);
        dest.writeInt(imageCount);
    }

    /**
     * The platform finds this by the name CREATOR when unparceling an ImageDirBean.
     */
    public static final Parcelable.Creator<ImageDirBean> CREATOR = new Parcelable.Creator<ImageDirBean>() {
        @Override
        public ImageDirBean createFromParcel(Parcel in) {
            return new ImageDirBean(in);
        }

        @Override
        public ImageDirBean[] newArray(int size) {
            return new ImageDirBean[size];
        }
    };

    /** Folders are found on the device, never read from the server. */
    @Override
    public void readJson(JSONObject json) {
    }

    public static ItemMetaInfo<ImageDirBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Built on first call and shared by every ImageDirBean; createItemViewHolder is the
            // only method overridden.
            sMetaInfo = new ItemMetaInfo<ImageDirBean>(ImageDirBean.class, 0, "imagedir", "imagedir",
                    0, R.layout.image_dir_item, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0f, 0) {
                private static final long serialVersionUID = 2219433316450387620L;

                @Override
                public ItemViewHolder<ImageDirBean> createItemViewHolder(View view, int position, ImageDirBean item) {
                    final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
                    final TextView name = (TextView) view.findViewById(R.id.name);
                    final TextView count = (TextView) view.findViewById(R.id.count);
                    return new ItemViewHolder<ImageDirBean>() {
                        @Override
                        public void updateView(Context context, int position, ImageDirBean dir) {
                            // Glide loads firstImagePath into the thumbnail; the count line
                            // formats imageCount into the image_dir_count string resource, so that
                            // string needs a matching format specifier.
                            GlideUtil.loadImage(context, dir.firstImagePath, thumb);
                            name.setText(dir.name);
                            count.setText(context.getString(R.string.image_dir_count, dir.imageCount));
                        }
                    };
                }
            };
        }
        return sMetaInfo;
    }

    @Override
    public ItemMetaInfo<ImageDirBean> metaInfo() {
        return getMetaInfo();
    }
}
