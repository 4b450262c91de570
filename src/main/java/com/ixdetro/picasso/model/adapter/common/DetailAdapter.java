package com.ixdetro.picasso.model.adapter.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailCommentSectionView;
import com.ixdetro.picasso.view.common.DetailHeaderInnerView;
import com.androidesk.R;

import java.util.ArrayList;

/**
 * The comments under a detail page: the hot comments (when the server named any) under their
 * section bar, then the latest comments under theirs. The host loads avatars and acts on taps.
 */
public class DetailAdapter extends BaseAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_COMMENT = 1;

    /**
     * What the host does for the list: load an avatar (it may hold it back while the page is
     * hidden), open an author's home, up-vote, and act on a tapped comment. commentNum hears the
     * number of latest comments after each change; clickPublishComment and clickHideList are for
     * a publish button and a fold switch, which this list does not have.
     */
    public interface UserIconLoadListener {
        void load(ImageView imageview, CommentBean bean);

        void loadUrl(UserBean userBean);

        void loadUpTag(TextView tag, ImageView imageview, CommentBean bean);

        void clickPublishComment();

        void clickCommentContent(CommentBean bean, View view, ViewItemHolder holder);

        void clickHideList(boolean show);

        void commentNum(String num);
    }

    /** The views of one comment row */
    public static class ViewItemHolder {
        public ImageView avatar;
        public TextView name;
        public TextView title;
        public TextView content;
        public TextView reply;
        public TextView time;
        public View upView;
        public ImageView upIcon;
        public TextView upCount;
    }

    private final DetailActivity mActivity;
    private final UserIconLoadListener mListener;
    private final int mBtnBgResId;
    private final DetailCommentSectionView mSectionHotView;
    private final DetailCommentSectionView mSectionNewView;
    private final ArrayList<CommentBean> mHotComments = new ArrayList<CommentBean>();
    private final ArrayList<CommentBean> mComments = new ArrayList<CommentBean>();

    /**
     * btnBgResId: the content type's button background, given to the section bars' comment
     * buttons.
     */
    public DetailAdapter(DetailActivity activity, UserIconLoadListener listener, int btnBgResId) {
        mActivity = activity;
        mListener = listener;
        mBtnBgResId = btnBgResId;
        mSectionHotView = createSectionView(true);
        mSectionNewView = createSectionView(false);
    }

    private DetailCommentSectionView createSectionView(boolean hot) {
        DetailCommentSectionView view = new DetailCommentSectionView(mActivity);
        view.update(hot);
        view.findViewById(R.id.detail_inner_comment).setBackgroundResource(mBtnBgResId);
        return view;
    }

    /** The bars' comment buttons report to the listener. */
    public void setCommentSectionViewListener(DetailHeaderInnerView.OnItemClickListener listener) {
        mSectionHotView.setOnItemClickListener(listener);
        mSectionNewView.setOnItemClickListener(listener);
    }

    /** The bar over the latest comments */
    public DetailCommentSectionView getSectionNewView() {
        return mSectionNewView;
    }

    /**
     * The first page: hot comments replace the ones shown before, the latest ones are appended.
     */
    public void refresh(ArrayList<CommentBean> hotComments, ArrayList<CommentBean> comments) {
        mHotComments.clear();
        mHotComments.addAll(hotComments);
        refresh(comments);
    }

    /** A further page of latest comments, appended */
    public void refresh(ArrayList<CommentBean> comments) {
        mComments.addAll(comments);
        notifyChanged();
    }

    /**
     * The title was given to the user: every comment of theirs shows it from now on.
     */
    public void refresh(UserBean userBean, TitleBean title) {
        ArrayList<CommentBean> all = new ArrayList<CommentBean>(mHotComments);
        all.addAll(mComments);
        for (CommentBean bean : all) {
            if (TextUtils.equals(bean.userBean.id, userBean.id) && !hasTitle(bean.userBean, title)) {
                bean.userBean.titles.add(title);
            }
        }
        notifyDataSetChanged();
    }

    private boolean hasTitle(UserBean userBean, TitleBean title) {
        for (TitleBean own : userBean.titles) {
            if (TextUtils.equals(own.id, title.id)) {
                return true;
            }
        }
        return false;
    }

    /** The user's new comments go on top of the latest ones. */
    public void insertHead(ArrayList<CommentBean> comments) {
        mComments.addAll(0, comments);
        notifyChanged();
    }

    /** The number of latest comments shown */
    public int getItemSize() {
        return mComments.size();
    }

    private void notifyChanged() {
        notifyDataSetChanged();
        mListener.commentNum(String.valueOf(mComments.size()));
    }

    /** Rows before the latest comments' bar: the hot bar and the hot comments, if any */
    private int hotRows() {
        return mHotComments.isEmpty() ? 0 : mHotComments.size() + 1;
    }

    @Override
    public int getCount() {
        return hotRows() + 1 + mComments.size();
    }

    @Override
    public CommentBean getItem(int position) {
        int hotRows = hotRows();
        if (position < hotRows) {
            return position == 0 ? null : mHotComments.get(position - 1);
        }
        return position == hotRows ? null : mComments.get(position - hotRows - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? TYPE_SECTION : TYPE_COMMENT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentBean bean = getItem(position);
        if (bean == null) {
            return position == 0 && !mHotComments.isEmpty() ? mSectionHotView : mSectionNewView;
        }
        final ViewItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.detail_comment_item, parent, false);
            holder = new ViewItemHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.thumb);
            holder.name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.title = (TextView) convertView.findViewById(R.id.comment_title);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.reply = (TextView) convertView.findViewById(R.id.comment_reply);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.upView = convertView.findViewById(R.id.comment_up);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.comment_up_icon);
            holder.upCount = (TextView) convertView.findViewById(R.id.comment_up_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }
        holder.name.setText(bean.userBean.name);
        StringBuilder titles = new StringBuilder();
        for (TitleBean title : bean.userBean.titles) {
            titles.append(titles.length() == 0 ? "" : " ").append(title.name);
        }
        holder.title.setText(titles);
        holder.title.setVisibility(titles.length() == 0 ? View.GONE : View.VISIBLE);
        holder.content.setText(bean.content);
        // A reply quotes the comment it answers, after that comment's author.
        if (TextUtils.isEmpty(bean.replyCommentBean.id)) {
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText("@" + bean.replyUserBean.name + "：" + bean.replyCommentBean.content);
        }
        holder.time.setText(TimeUtil.createTime(mActivity, bean.time));
        holder.upCount.setText(String.valueOf(bean.size));
        holder.upIcon.setImageResource(bean.isup ? R.drawable.detail_comment_uped : R.drawable.detail_comment_up);
        mListener.load(holder.avatar, bean);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.loadUrl(bean.userBean);
            }
        });
        holder.upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.loadUpTag(holder.upCount, holder.upIcon, bean);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickCommentContent(bean, v, holder);
            }
        });
        return convertView;
    }
}
