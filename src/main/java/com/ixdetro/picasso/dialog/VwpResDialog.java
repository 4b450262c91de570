/*
 * Shows a reward-video offer as a frameless, non-cancelable dialog fragment. It inflates
 * vwp_res_dialog, then hands that view, the text from ShowVideoAdsUtils, its own dialog and the
 * listener to the ad kit's bindView. The listener must be set before the view is created.
 */
package com.ixdetro.picasso.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.androidesk.R;
import com.ixdetro.picasso.util.ShowVideoAdsUtils;

/**
 * The ad kit's reward-video offer (com.quarivik.adkit.polymers.polymer.utils.VwpResDialog) for
 * androidx hosts: the same view and buttons, with the remote text of ShowVideoAdsUtils.
 */
public class VwpResDialog extends DialogFragment {

    /**
     * The kit's listener under the app's name.
     */
    public interface VwpUnlockListener extends com.quarivik.adkit.polymers.polymer.utils.VwpResDialog.VwpUnlockListener {
    }

    /**
     * Null until setVwpUnlockListener is called. It is also null again after the system re-creates
     * the fragment, since it is kept in no arguments or saved state.
     */
    private VwpUnlockListener mVwpUnlockListener;

    public void setVwpUnlockListener(VwpUnlockListener vwpUnlockListener) {
        mVwpUnlockListener = vwpUnlockListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is made, which is why it sits in onCreate.
        setStyle(STYLE_NO_FRAME, 0);
        // The back key and outside touches don't dismiss it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vwp_res_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener's value is read here, so setting it later never reaches the bound view.
        com.quarivik.adkit.polymers.polymer.utils.VwpResDialog.bindView(view,
                ShowVideoAdsUtils.getRewardVideoDialogText(), getDialog(), mVwpUnlockListener);
    }
}
