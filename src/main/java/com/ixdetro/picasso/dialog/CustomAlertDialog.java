package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidesk.R;

/**
 * The app's alert dialog, made by its Builder. Besides title, message and two buttons it can
 * show a single-choice list, a download progress bar, a loading spinner or a custom view.
 * Buttons don't close the dialog: their listeners do, through the DialogInterface they get.
 */
public class CustomAlertDialog extends AbstractDialogMessageSend {
    private ProgressBar mProgressBar;
    private TextView mProgressPercent;
    private int mFlag;

    private CustomAlertDialog(Context context) {
        super(context);
        ad.setContentView(R.layout.custom_alert_dialog);
    }

    /**
     * The row checked in the single-choice list.
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * Moves the progress bar of a progress dialog, in percent.
     */
    public void setProgressBarProgress(int progress) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        mProgressPercent.setText(progress + "%");
    }

    private void apply(Builder b) {
        TextView title = (TextView) ad.findViewById(R.id.dialog_title);
        if (b.mTitle != null) {
            title.setText(b.mTitle);
            title.setVisibility(View.VISIBLE);
        }

        FrameLayout content = (FrameLayout) ad.findViewById(R.id.dialog_content);
        // Loading and progress dialogs have one button, the cancel one, in the positive place.
        int positiveWhich = DialogInterface.BUTTON_POSITIVE;
        if (b.mIsLoading) {
            View loading = LayoutInflater.from(mContext).inflate(R.layout.ixdetro_progress_dialog, content, false);
            ((TextView) loading.findViewById(R.id.message)).setText(b.mMessage);
            replaceContent(content, loading);
            positiveWhich = LoadingCancelBn;
        } else if (b.mIsProgress) {
            View progress = LayoutInflater.from(mContext).inflate(R.layout.custom_alert_dialog_progress, content, false);
            ((TextView) progress.findViewById(R.id.dialog_progress_message))
                    .setText(b.mProgressMessage != null ? b.mProgressMessage : b.mMessage);
            mProgressBar = (ProgressBar) progress.findViewById(R.id.dialog_progress_bar);
            mProgressPercent = (TextView) progress.findViewById(R.id.dialog_progress_percent);
            setProgressBarProgress(b.mProgress);
            replaceContent(content, progress);
            positiveWhich = ProgressCancelBn;
        } else if (b.mItems != null) {
            replaceContent(content, makeChoiceList(b));
        } else if (b.mView != null) {
            if (b.mViewWide) {
                content.setPadding(0, 0, 0, 0);
            }
            replaceContent(content, b.mView);
        } else {
            ((TextView) ad.findViewById(R.id.dialog_message)).setText(b.mMessage);
        }

        if (b.mPositiveText != null) {
            positiveButton = showButton(R.id.dialog_positive, b.mPositiveText, b.mPositiveSelected);
            setButton(positiveWhich, b.mPositiveListener, null);
        }
        if (b.mNegativeText != null) {
            negativeButton = showButton(R.id.dialog_negative, b.mNegativeText, b.mNegativeSelected);
            setButton(DialogInterface.BUTTON_NEGATIVE, b.mNegativeListener, null);
        }

        ad.setCancelable(b.mCancelable);
        // Closing on an outside touch is only for a dialog that can be closed at all.
        ad.setCanceledOnTouchOutside(b.mCancelable && b.mCancelWithTouchOutside);
    }

    private void replaceContent(FrameLayout content, View view) {
        content.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
    }

    /**
     * A list with one checked row; a tap checks another row and makes it the flag. The list is
     * as high as its rows, but no higher than the builder's height.
     */
    private ListView makeChoiceList(Builder b) {
        ListView list = new ListView(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_single_choice, b.mItems);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mFlag = b.mCheckedItem;
        list.setItemChecked(mFlag, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFlag = position;
            }
        });
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (b.mListHeight > 0 && b.mItems.length > 0) {
            View row = adapter.getView(0, null, list);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int rowsHeight = (row.getMeasuredHeight() + list.getDividerHeight()) * b.mItems.length;
            height = Math.min(rowsHeight, b.mListHeight);
        }
        list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return list;
    }

    private Button showButton(int id, CharSequence text, boolean selected) {
        Button button = (Button) ad.findViewById(id);
        button.setText(text);
        button.setSelected(selected);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(mButtonHandler);
        ad.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
        return button;
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mPositiveSelected;
        private boolean mNegativeSelected;
        private String[] mItems;
        private int mCheckedItem;
        private int mListHeight;
        private boolean mIsProgress;
        private CharSequence mProgressMessage;
        private int mProgress;
        private boolean mIsLoading;
        private View mView;
        private boolean mViewWide;
        private boolean mCancelable = true;
        private boolean mCancelWithTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Shows the positive button highlighted, as the suggested choice.
         */
        public Builder setPositiveButtonSelected(boolean selected) {
            mPositiveSelected = selected;
            return this;
        }

        /**
         * Shows the negative button highlighted, as the suggested choice.
         */
        public Builder setNegativeButtonSelected(boolean selected) {
            mNegativeSelected = selected;
            return this;
        }

        /**
         * A single-choice list of items with checkedItem checked, at most height pixels high.
         */
        public Builder setSingleChoiceItems(String[] items, int checkedItem, int height) {
            mItems = items;
            mCheckedItem = checkedItem;
            mListHeight = height;
            return this;
        }

        /**
         * A progress dialog: a bar from 0 to 100 under the message.
         */
        public Builder setIsProgressDialog(boolean isProgress) {
            mIsProgress = isProgress;
            return this;
        }

        /**
         * The progress dialog's message and starting percent.
         */
        public Builder setProgress(String message, int progress) {
            mProgressMessage = message;
            mProgress = progress;
            return this;
        }

        /**
         * A loading dialog: a spinner beside the message.
         */
        public Builder setIsLoadingDialog(boolean isLoading) {
            mIsLoading = isLoading;
            return this;
        }

        /**
         * A view of the caller's in place of the message, inside the dialog's margins.
         */
        public Builder setView(View view) {
            mView = view;
            mViewWide = false;
            return this;
        }

        /**
         * A view of the caller's in place of the message, using the dialog's whole width.
         */
        public Builder setViewInWidtherSpeace(View view) {
            mView = view;
            mViewWide = true;
            return this;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCancelWithTouchOutside(boolean cancel) {
            mCancelWithTouchOutside = cancel;
            return this;
        }

        /**
         * Makes the dialog and shows it.
         */
        public CustomAlertDialog show() {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            dialog.apply(this);
            dialog.showDialog();
            return dialog;
        }
    }
}
