/*
 * Wires each entry row to onClick, which picks a screen by the clicked view's id and starts it
 * with that view's context. The favourites open only for a logged-in user, who is passed along to
 * the screen. refreshData reloads the user's data only while the fragment has an activity.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.FeedbackUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.LocalSetActivity;
import com.ixdetro.picasso.view.OtherLocalSetActivity;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.user.UserFavHomeActivity;
import com.androidesk.R;

/**
 * The person tab: the user (UserInfoView: avatar, login, check-in, uploads) and the entries to
 * the favourites, the downloads, the settings and the feedback.
 */
public class NavUserFragment extends NavBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_user_fragment, container, false);
        view.findViewById(R.id.user_fav_layout).setOnClickListener(this);
        view.findViewById(R.id.user_local_layout).setOnClickListener(this);
        view.findViewById(R.id.user_wp_set_layout).setOnClickListener(this);
        view.findViewById(R.id.user_other_set_layout).setOnClickListener(this);
        view.findViewById(R.id.user_feedback_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The view's own context is used, so a click needs nothing from the fragment.
        Context context = v.getContext();
        int id = v.getId();
        if (id == R.id.user_fav_layout) {
            // Opens the favourites only when checkIsLogin returns true; the use_with_login message
            // is handed over for the other case.
            if (UserUtil.checkIsLogin(context, R.string.use_with_login)) {
                UserFavHomeActivity.launch(context, UserUtil.getInstance().getUser());
            }
        } else if (id == R.id.user_local_layout) {
            // Opens the downloads on the wallpaper type.
            LocalActivity.launch(context, WpBean.getMetaInfo().type);
        } else if (id == R.id.user_wp_set_layout) {
            LocalSetActivity.launch(context);
        } else if (id == R.id.user_other_set_layout) {
            OtherLocalSetActivity.launch(context);
        } else if (id == R.id.user_feedback_layout) {
            FeedbackUtil.feedback(context);
        }
    }

    /**
     * The tab was tapped again: the user is loaded again, and the user view follows.
     */
    @Override
    public void refreshData() {
        // Without an activity the fragment is detached, and the reload is skipped.
        if (getActivity() != null) {
            UserUtil.refreshMyselfData(getActivity(), null, true);
        }
    }
}
