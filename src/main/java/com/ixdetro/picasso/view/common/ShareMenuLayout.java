package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidesk.R;

/**
 * The share menu that slides up from the bottom of the screen: one entry per place to share to.
 * The menu type is a mask of the entries shown, one hex digit each (see the MENU_ constants).
 */
public class ShareMenuLayout extends LinearLayout implements View.OnClickListener {

    public static final int MENU_WX_SESSION = 0x1000000;
    public static final int MENU_WX_TIMELINE = 0x0010000;
    public static final int MENU_SINA_WB = 0x0001000;
    public static final int MENU_QQ = 0x0000100;
    public static final int MENU_QZONE = 0x0000010;
    public static final int MENU_OTHER = 0x0000001;

    public interface ShareListener {
        void onWxSession();

        void onWxTimeline();

        void onSinaWb();

        void onQQ();

        void onQzone();

        void onOther();

        /** After any entry was chosen */
        void onClickFinish();
    }

    private Activity mActivity;
    private ShareListener mShareListener;
    private PopupWindow mPopupWindow;

    public ShareMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the menu for the activity and hides the entries whose digit is not in menuType.
     */
    public static ShareMenuLayout createMenuLayout(Activity activity, int menuType) {
        ShareMenuLayout menu = (ShareMenuLayout) LayoutInflater.from(activity).inflate(R.layout.share_menu_layout, null);
        menu.mActivity = activity;
        menu.initEntry(R.id.share_wx_session, menuType & MENU_WX_SESSION);
        menu.initEntry(R.id.share_wx_timeline, menuType & MENU_WX_TIMELINE);
        menu.initEntry(R.id.share_sina_wb, menuType & MENU_SINA_WB);
        menu.initEntry(R.id.share_qq, menuType & MENU_QQ);
        menu.initEntry(R.id.share_qzone, menuType & MENU_QZONE);
        menu.initEntry(R.id.share_other, menuType & MENU_OTHER);
        menu.findViewById(R.id.share_cancel).setOnClickListener(menu);
        return menu;
    }

    private void initEntry(int id, int shown) {
        View entry = findViewById(id);
        entry.setVisibility(shown != 0 ? View.VISIBLE : View.GONE);
        entry.setOnClickListener(this);
    }

    public void setonShareListener(ShareListener listener) {
        mShareListener = listener;
    }

    /**
     * Shows the menu at the bottom of the activity's window; touching outside it closes it.
     */
    public PopupWindow show() {
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_cancel) {
            mPopupWindow.dismiss();
            return;
        }
        if (mShareListener == null) {
            return;
        }
        if (id == R.id.share_wx_session) {
            mShareListener.onWxSession();
        } else if (id == R.id.share_wx_timeline) {
            mShareListener.onWxTimeline();
        } else if (id == R.id.share_sina_wb) {
            mShareListener.onSinaWb();
        } else if (id == R.id.share_qq) {
            mShareListener.onQQ();
        } else if (id == R.id.share_qzone) {
            mShareListener.onQzone();
        } else if (id == R.id.share_other) {
            mShareListener.onOther();
        }
        mShareListener.onClickFinish();
    }
}
