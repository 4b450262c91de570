/*
 * Models one item in an upload list: a picked file path plus an optional category. The lazily
 * built, shared ItemMetaInfo binds each item to the upload_item layout and loads the image from
 * filePath with Glide. Tapping the category row opens CPCateChoseDialog, and the chosen category
 * is written straight back into the bean. Two beans are equal when their ids match ignoring case
 * and both ids are non-empty. Parceling keeps only cate, isSelected, isAd and filePath, written
 * and read back in that order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdetro.picasso.view.composer.CPCateChoseDialog;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBean extends EntityItemBean {
    private static final long serialVersionUID = 2189797552066429067L;
    /**
     * A null cate means no category has been chosen yet, and the row then shows the "choose
     * category" prompt instead of a name.
     */
    public CategoryBean cate;

    /**
     * Shared by every UploadBean and created on the first getMetaInfo call.
     */
    private static ItemMetaInfo<UploadBean>sMetaInfo;
    @Override
    public ItemMetaInfo<UploadBean> metaInfo() {
        return getMetaInfo();
    }
    /**
     * JSON input leaves the bean unchanged, so its fields come only from code that sets them or
     * from a Parcel.
     */
    @Override
    public void readJson(JSONObject json) throws JSONException {

    }

    public static ItemMetaInfo<UploadBean>getMetaInfo(){
        // Later calls return the cached instance, so the setup below runs only while sMetaInfo is
        // still null.
        if (sMetaInfo != null){
            return sMetaInfo;
        }
        sMetaInfo = new ItemMetaInfo<UploadBean>(){
            @Override
            public View createItemView(LayoutInflater inflater, int position, UploadBean item) {
                return super.createItemView(inflater, position, item);
            }

            @Override
            public ItemViewHolder<UploadBean> createItemViewHolder(View view, int position,
                                                                UploadBean item) {
                // The views are looked up once per holder and captured by updateView and the click
                // listener, so a rebind does not search the tree again.
                final ImageView uploadIV = (ImageView) view.findViewById(R.id.upload_img_iv);
                final TextView uploadCateName = (TextView) view.findViewById(R.id.upload_cate_name_tv);
                final View cateView = view.findViewById(R.id.upload_upload_rl);
                return new ItemViewHolder<UploadBean>() {
                    @Override
                    public void updateView(final Context context, int position,
                                           final UploadBean bean) {
                        if (bean.cate != null){
                            // Appending "" turns a null name into the text "null" instead of
                            // failing.
                            uploadCateName.setText(bean.cate.name + "");
                        } else {
                            uploadCateName.setText(R.string.upload_choose_category);
                        }
                        GlideUtil.loadImage(context,bean.filePath,uploadIV);

                        // Each bind sets a new listener over the old one, so a tap always edits
                        // the bean that was bound last, not one from an earlier bind of this view.
                        cateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateImageCate(view.getContext());
                            }

                            private void updateImageCate(Context context) {
                                // The dialog needs a FragmentActivity; any other context only
                                // shows the failure toast and leaves cate unchanged.
                                if (!(context instanceof FragmentActivity)){
                                    ToastUtil.showToast(context , R.string.op_failed);
                                    return;
                                }
                                CPCateChoseDialog.launch((FragmentActivity)context).setOnSelectedListener(new CPCateChoseDialog.OnSelectedListener() {
                                    @Override
                                    public void selected(CategoryBean item) {
                                        // This changes the bean itself, so the choice survives a
                                        // rebind of the view and is included by writeToParcel.
                                        bean.cate = item;
                                        uploadCateName.setText(bean.cate.name+"");
                                    }
                                });
                            }
                        });

                    }
                };
            }
        };
        // The anonymous subclass is built with the no-argument constructor, so the class, layout,
        // padding and aspect ratio are set as fields afterwards, before the instance is returned.
        sMetaInfo.cls = UploadBean.class;
        sMetaInfo.itemResId = R.layout.upload_item;
        sMetaInfo.padding = 5;
        sMetaInfo.aspectRatio = 1f;
        return sMetaInfo;
    }

    /**
     * Beans whose ids are both non-empty match when the ids are equal ignoring case. A null
     * argument or one of another type, an empty id or differing ids fall back to super.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UploadBean)){
            return super.equals(obj);
        }
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(((UploadBean) obj).id)) {
            return super.equals(obj);
        }

        if (id.equalsIgnoreCase(((UploadBean) obj).id)){
            return true;
        }else
            return super.equals(obj);
    }

    /**
     * Record Desc: Implement Parcelable
     */

    public static final Creator<UploadBean> CREATOR = new Creator<UploadBean>() {
        @Override
        public UploadBean createFromParcel(Parcel source) {
            return new UploadBean(source);
        }

        @Override
        public UploadBean[] newArray(int size) {
            return new UploadBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; id and resType are
        // not written, so they are not restored.
        dest.writeParcelable(this.cate, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
    }

    public UploadBean() {
    }

    /**
     * Reads cate with CategoryBean's class loader so the parcelled category can be rebuilt, then
     * the flags and path in the order writeToParcel wrote them.
     */
    protected UploadBean(Parcel in) {
        this.cate = in.readParcelable(
                CategoryBean.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
    }

}
