package com.quarivik.adkit.polymers.polymer.adself.adview;

import android.app.DialogFragment;

/**
 * Base of the kit's own dialogs. Platform fragments, so any Activity can host them; closing
 * never checks the saved state, since an ad may end after the host has saved it.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
