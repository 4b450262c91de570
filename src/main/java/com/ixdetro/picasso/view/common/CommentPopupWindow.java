package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.androidesk.R;

/**
 * What can be done with a tapped comment, over the lower part of the detail page: reply, up-vote,
 * or send its author one of the titles. One shows at a time.
 */
public class CommentPopupWindow {

    public interface OnCommendOpListener {
        void onReply(View view, CommentBean commentBean);

        /**
         * icon and countText are the window's, otherIcon and otherCountText those of the
         * comment's row.
         */
        void onUpComment(View v, ImageView icon, TextView countText, ImageView otherIcon, TextView otherCountText, CommentBean commentBean);

        void onSendTitle(View v, TitleBean title, UserBean userBean);
    }

    private static PopupWindow sPopupWindow;

    /**
     * Shows the window height px tall at the bottom of anchor's window; its dimmed part closes
     * it. Reply and a title close it too; an up-vote leaves it open with the new count.
     */
    public static void show(View anchor, final OnCommendOpListener listener, final CommentBean commentBean,
                            final DetailAdapter.ViewItemHolder holder, int height) {
        dismiss();
        Context context = anchor.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.comment_popup_window, null);
        content.findViewById(R.id.comment_pop_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.findViewById(R.id.comment_pop_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onReply(v, commentBean);
            }
        });
        final ImageView upIcon = (ImageView) content.findViewById(R.id.comment_pop_up_icon);
        final TextView upCount = (TextView) content.findViewById(R.id.comment_pop_up_count);
        upIcon.setImageResource(commentBean.isup ? R.drawable.detail_comment_op_up_selected : R.drawable.detail_comment_up);
        upCount.setText(String.valueOf(commentBean.size));
        content.findViewById(R.id.comment_pop_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpComment(v, upIcon, upCount, holder.upIcon, holder.upCount, commentBean);
            }
        });
        LinearLayout titles = (LinearLayout) content.findViewById(R.id.comment_pop_titles);
        for (final TitleBean title : TitleBean.getTitles()) {
            TextView titleView = (TextView) LayoutInflater.from(context).inflate(R.layout.comment_popup_title, titles, false);
            titleView.setText(title.name);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onSendTitle(v, title, commentBean.userBean);
                }
            });
            titles.addView(titleView);
        }
        content.findViewById(R.id.comment_pop_titles_bar).setVisibility(TitleBean.getTitles().isEmpty() ? View.GONE : View.VISIBLE);

        sPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height);
        sPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Closes the window; false when none was showing. */
    public static boolean dismiss() {
        PopupWindow popupWindow = sPopupWindow;
        sPopupWindow = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
