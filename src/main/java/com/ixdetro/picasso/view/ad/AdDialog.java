package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidesk.R;
import com.ixdetro.picasso.DialogConfig;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.AbstractDialog;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.GlideUtil;

/**
 * The home ad dialog of DialogConfig: its image; a tap opens the next of its links, the close
 * button just closes. Showing it stores the time, so DialogConfig offers it again on a later day.
 */
public class AdDialog extends AbstractDialog {

    private final ImageView mImage;

    public AdDialog(Context context) {
        super(context);
        ad.setContentView(R.layout.ad_home_dialog);
        mImage = (ImageView) ad.findViewById(R.id.ad_dialog_img);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = IxdetroApplication.getDialogConfig(mContext).getNextLink(mContext);
                dismiss();
                if (!TextUtils.isEmpty(link)) {
                    WebActivity.launch(mContext, link);
                }
            }
        });
        ad.findViewById(R.id.ad_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        DialogConfig dialogConfig = IxdetroApplication.getDialogConfig(mContext);
        GlideUtil.loadImage(mContext, dialogConfig.getImg(), mImage);
        dialogConfig.rewriteTime(mContext);
        showDialog();
    }
}
