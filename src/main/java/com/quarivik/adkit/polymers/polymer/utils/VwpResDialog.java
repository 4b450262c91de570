package com.quarivik.adkit.polymers.polymer.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivik.adkit.polymers.R;
import com.quarivik.adkit.polymers.polymer.adself.adview.BaseDialogFragment;

/**
 * Offers a reward video: "watch" reports unClick, the close button close; each closes the dialog
 * first. Only the two buttons close it. The app's androidx dialog
 * (com.ixdetro.picasso.dialog.VwpResDialog) shows the same view through bindView.
 */
public class VwpResDialog extends BaseDialogFragment {

    public interface VwpUnlockListener {
        /**
         * The user chose to watch the video.
         */
        void unClick();

        /**
         * The user closed the offer.
         */
        void close();
    }

    private VwpUnlockListener mVwpUnlockListener;

    public void setVwpUnlockListener(VwpUnlockListener vwpUnlockListener) {
        mVwpUnlockListener = vwpUnlockListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vwp_res_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view, null, getDialog(), mVwpUnlockListener);
    }

    /**
     * Wires a vwp_res_dialog view: the text (empty keeps the layout's own) and the two buttons.
     */
    public static void bindView(View view, String text, final Dialog dialog, final VwpUnlockListener listener) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) view.findViewById(R.id.vwp_res_text)).setText(text);
        }
        view.findViewById(R.id.vwp_res_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.unClick();
                }
            }
        });
        view.findViewById(R.id.vwp_res_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.close();
                }
            }
        });
    }
}
