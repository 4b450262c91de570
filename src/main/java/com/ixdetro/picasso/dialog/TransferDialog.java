package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.androidesk.R;

/**
 * Offers to hand over to another app: a title, a text, a "don't ask again" box (hideBottom hides
 * it) and two buttons. Both buttons hand on whether the box is ticked; they don't close the
 * dialog themselves. Set it up with the chained setters, then buildTransfer() shows it.
 */
public class TransferDialog extends AbstractDialog {
    private final TextView mTitle;
    private final TextView mContent;
    private final View mBottom;
    private final CheckBox mCheck;
    private final Button mCommit;
    private final Button mCancel;

    public interface OnTransferCommit {
        void onClick(@NonNull TransferDialog dialog, boolean isCheck);
    }

    public interface OnTransferCancel {
        void onClick(@NonNull TransferDialog dialog, boolean isCheck);
    }

    public TransferDialog(Context context) {
        super(context);
        ad.setContentView(R.layout.transfer_dialog);
        mTitle = (TextView) ad.findViewById(R.id.transfer_title);
        mContent = (TextView) ad.findViewById(R.id.transfer_content);
        mBottom = ad.findViewById(R.id.transfer_bottom);
        mCheck = (CheckBox) ad.findViewById(R.id.transfer_check);
        mCommit = (Button) ad.findViewById(R.id.transfer_commit);
        mCancel = (Button) ad.findViewById(R.id.transfer_cancel);
    }

    public TransferDialog setTransferTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    public TransferDialog setTransferContent(int contentId) {
        mContent.setText(contentId);
        return this;
    }

    /**
     * Hides the "don't ask again" box; it then counts as not ticked.
     */
    public TransferDialog hideBottom(boolean hide) {
        mBottom.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (hide) {
            mCheck.setChecked(false);
        }
        return this;
    }

    public TransferDialog setTransferCommit(int textId, final OnTransferCommit listener) {
        mCommit.setText(textId);
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TransferDialog.this, mCheck.isChecked());
            }
        });
        return this;
    }

    public TransferDialog setTransferCancel(int textId, final OnTransferCancel listener) {
        mCancel.setText(textId);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TransferDialog.this, mCheck.isChecked());
            }
        });
        return this;
    }

    /**
     * Shows the dialog.
     */
    public void buildTransfer() {
        showDialog();
    }
}
