/*
 * Four TextView entries from the inflated layout are wired up once in onFinishInflate. Each gets
 * the skin's top icon when a skin applies, and this view becomes their click listener. onClick
 * then maps the tapped entry's id to that content kind's meta info and opens ContentActivity with
 * it. A skin replaces only the top drawable; the entry's text stays as the layout set it.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.androidesk.R;

/**
 * The home's row of entries to the other kinds of content (nav_res_home_view, under the chosen
 * block): avatars, live wallpapers, ringtones and screen lockers, each opening the kind's own
 * lists. A skin in use gives the entries its icons.
 */
public class HomeNavResView extends LinearLayout implements View.OnClickListener {

    /**
     * Only the two-argument constructor is declared, so this view can be built from a layout but
     * not with new HomeNavResView(context).
     */
    public HomeNavResView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The skin check runs once per inflation, so a skin chosen later shows only after the view
        // is inflated again.
        boolean skin = SkinManager.isValidSkin();
        initEntry(R.id.nav_res_avatar, skin ? SkinManager.getAvatarDrawable(getContext()) : null);
        initEntry(R.id.nav_res_lw, skin ? SkinManager.getHomeLwDrawable(getContext()) : null);
        initEntry(R.id.nav_res_rt, skin ? SkinManager.getHomeRtDrawable(getContext()) : null);
        initEntry(R.id.nav_res_sl, skin ? SkinManager.getHomeSlDrawable(getContext()) : null);
    }

    /**
     * findViewById needs the children in place, which is why entries are set up from
     * onFinishInflate and not from the constructor.
     */
    private void initEntry(int id, Drawable icon) {
        TextView entry = (TextView) findViewById(id);
        // A null icon keeps whatever top icon the layout gave the entry.
        if (icon != null) {
            entry.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        entry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ItemMetaInfo<?> metaInfo;
        if (v.getId() == R.id.nav_res_avatar) {
            metaInfo = AvatarBean.getMetaInfo();
        } else if (v.getId() == R.id.nav_res_lw) {
            metaInfo = LwBean.getMetaInfo();
        } else if (v.getId() == R.id.nav_res_rt) {
            metaInfo = RtBean.getMetaInfo();
        } else {
            metaInfo = SlBean.getMetaInfo();
        }
        ContentActivity.launch(getContext(), metaInfo);
    }
}
