/*
 * Shows two choices and keeps the chosen one as a boolean preference. onCreate reads the stored
 * value, which is true when nothing is stored yet, and marks it. Each tap on a choice writes the
 * new value first and then marks it, so the two images match what is stored.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.util.PrefUtil;
import com.androidesk.R;

/**
 * Chooses how wallpapers are set on Samsung phones with a square wallpaper size: one screen wide
 * ("samsung_single", the default) or scrolling across the home screens. WpDisplayUtil reads it.
 */
public class SetSamsungActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * True means one screen wide; a missing key reads as true.
     */
    private static final String KEY_SINGLE = "samsung_single";

    private ImageView mSingleIv;
    private ImageView mScrollIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_samsung_activity);
        mSingleIv = (ImageView) findViewById(R.id.samsung_single_iv);
        mScrollIv = (ImageView) findViewById(R.id.samsung_scroll_iv);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.samsung_single_layout).setOnClickListener(this);
        findViewById(R.id.samsung_scroll_layout).setOnClickListener(this);
        showChoice(PrefUtil.getBoolean(this, KEY_SINGLE, true));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
        } else {
            // Only the back layout and the two choice layouts have this listener. Only the single
            // layout gives true, so a tap on the scroll layout stores false.
            boolean single = id == R.id.samsung_single_layout;
            PrefUtil.putBoolean(this, KEY_SINGLE, single);
            showChoice(single);
        }
    }

    /**
     * One image gets the checked drawable and the other the unchecked one, so exactly one choice
     * looks selected.
     */
    private void showChoice(boolean single) {
        mSingleIv.setImageResource(single ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
        mScrollIv.setImageResource(single ? R.drawable.sm_sl_unchecked : R.drawable.sm_sl_checked);
    }
}
