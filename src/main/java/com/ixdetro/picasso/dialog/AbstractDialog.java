package com.ixdetro.picasso.dialog;

import android.app.Dialog;
import android.content.Context;

import com.androidesk.R;

/**
 * Base of the app's own dialogs: a plain window without a title bar, filled by the subclass.
 */
public abstract class AbstractDialog {
    protected Context mContext;

    /**
     * The window; made in the constructor, so subclasses can hand it to listeners as their
     * DialogInterface from their field initialisers on.
     */
    protected Dialog ad;

    public AbstractDialog(Context context) {
        mContext = context;
        ad = new Dialog(context, R.style.CustomAlertDialogTheme);
    }

    public boolean isShowing() {
        return ad.isShowing();
    }

    public void dismiss() {
        ad.dismiss();
    }

    protected void showDialog() {
        ad.show();
    }
}
