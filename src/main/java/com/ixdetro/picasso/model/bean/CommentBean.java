/*
 * Holds one comment parsed from JSON: its text, like count, liked flag and time, plus the author,
 * the replied-to user and the replied-to comment. readJson fills nested beans only for the
 * sub-objects present, so the default empty beans created with the instance remain otherwise.
 * getMetaInfo lazily builds shared metadata whose item holder loads the author's avatar. The
 * Parcel round trip carries the text, counts, flags, author and time, and the other fields keep
 * their initial values on the recreated object.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class CommentBean extends ItemBean {

    private static final long serialVersionUID = 6039829175020700260L;

    public boolean            end;
    public String             content;
    public String             id;
    public int                size;
    public boolean            isup;
    /**
     * Created up front so readJson can fill it in place and code reading a comment without a
     * "user" object still gets a non-null bean.
     */
    public UserBean           userBean      = new UserBean();
    public ReplyCommentBean   replyCommentBean = new ReplyCommentBean();
    public UserBean           replyUserBean = new UserBean();
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    public String time;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // A null object is ignored and leaves every field at its default.
        if (json != null) {
            this.content = json.optString("content");
            this.id = json.optString("id");
            this.size = json.optInt("size");
            this.isup = json.optBoolean("isup");
            this.time = json.optString("atime");
            JSONObject userJson = json.optJSONObject("user");
            if (null != userJson) {
                userBean.readJson(userJson);
            }
            JSONObject replyUserJson = json.optJSONObject("reply_user");
            if (null != replyUserJson) {
                replyUserBean.readJson(replyUserJson);
            }
            JSONObject replyCommentJson = json.optJSONObject("reply_meta");
            // The nested reply comment is parsed from "reply_meta", which is passed on as-is, even
            // when the key is absent.
            if (null != replyCommentBean) {
                replyCommentBean.readJson(replyCommentJson);
            }
        }
    }

    /**
     * Built on the first call and reused afterwards, so all comments share one metadata object.
     */
    public static ItemMetaInfo<CommentBean> getMetaInfo() {
        if (null == sMetaInfo) {
            sMetaInfo = new ItemMetaInfo<CommentBean>(CommentBean.class, 11, "comment", "comment", R.string.app_name, R.layout.detail_comment_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 3, 0f, 2) {

                private static final long serialVersionUID = -3062729070913646310L;

                @Override
                public ItemViewHolder<CommentBean> createItemViewHolder(View itemView, int position, CommentBean dummyItem) {
                    final ImageView image = (ImageView) itemView.findViewById(R.id.thumb);
                    return new ItemViewHolder<CommentBean>() {

                        @Override
                        public void updateView(Context context, int position, CommentBean item) {
                            // Each bound row shows only the author's avatar; the other comment
                            // fields are not drawn by this holder.
                            GlideUtil.loadImage(context,  item.userBean.avatar , image );
                        }

                    };
                }
            };
        }
        return sMetaInfo;
    }

    private static ItemMetaInfo<CommentBean> sMetaInfo;

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {

        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(contentMetaInfo);
        dest.writeString(content);
        dest.writeString(id);
        dest.writeInt(size);
        dest.writeByte(isup ? (byte) 1 : (byte) 0);
        dest.writeByte(end ? (byte) 1 : (byte) 0);
        dest.writeParcelable(userBean, flags);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeString(time);
    }

    public CommentBean() {
    }

    /**
     * Field initialisers run before this body, so replyUserBean and replyCommentBean start as new
     * empty beans here because they are never read from the parcel.
     */
    private CommentBean(Parcel source) {
        this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) source.readSerializable();
        this.content = source.readString();
        this.id = source.readString();
        this.size = source.readInt();
        this.isup = source.readByte() != 0;
        this.end = source.readByte() != 0;
        this.userBean = source.readParcelable(UserBean.class.getClassLoader());
        this.resType = source.readInt();
        this.id = source.readString();
        this.time = source.readString();
    }

}
