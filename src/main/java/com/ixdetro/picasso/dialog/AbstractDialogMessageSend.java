/*
 * Sends dialog button clicks through a Handler, in the same way AlertDialog does. setButton turns
 * each click listener into a Message template and stores it in the positive, negative or neutral
 * slot. mButtonHandler copies the matching template when a button view is clicked and sends the
 * copy. ButtonHandler then calls the listener with the dialog, held only through a weak reference.
 * Subclasses must assign positiveButton, negativeButton and neutralButton for clicks to reach the
 * listeners.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

abstract class AbstractDialogMessageSend extends AbstractDialog {
    protected Handler mHandler;

    protected Message mButtonPositiveMessage, mButtonNeutralMessage, mButtonNegativeMessage;

    /**
     * Negative IDs that stay clear of the DialogInterface button constants. Both map to the
     * positive slot.
     */
    protected static final int ProgressCancelBn = -1449;
    protected static final int LoadingCancelBn = -1448;

    public AbstractDialogMessageSend(Context context) {
        super(context);
    }

    /**
     * Binds a click listener or message to a button. The loading and progress
     * cancel buttons are treated as the positive button.
     */
    public void setButton(int whichButton, DialogInterface.OnClickListener listener, Message msg) {

        // A message passed by the caller is stored as it is. If both the message and the listener
        // are null, the slot is cleared.
        if (msg == null && listener != null) {
            if (mHandler == null) {
                // The handler is created lazily on the calling thread's Looper, using the dialog
                // reference held at that moment.
                mHandler = new ButtonHandler(mDialogInterface);
            }
            switch (whichButton) {
                case LoadingCancelBn:
                    // The message uses BUTTON_POSITIVE as its what value, because ButtonHandler
                    // ignores any other value. A raw -1448 would never reach the listener.
                    msg = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
                    break;
                case ProgressCancelBn:
                    msg = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
                    break;
                default:
                    msg = mHandler.obtainMessage(whichButton, listener);
                    break;
            }
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralMessage = msg;
                break;

            case LoadingCancelBn:
                mButtonPositiveMessage = msg;
                break;
            case ProgressCancelBn:
                mButtonPositiveMessage = msg;
                break;
            default:
                // Unknown IDs throw, even after a message has been built for them.
                throw new IllegalArgumentException("Button does not exist");
        }

    }

    protected static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;
            }
        }
    }

    protected Button positiveButton, negativeButton, neutralButton;
    /**
     * This is the listener for all the buttons:
     * Positive, Negative and Neutral.
     */
    protected View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && mButtonPositiveMessage != null) {
                // The stored template is copied because a sent Message is recycled after dispatch.
                // Sending the template itself would break later clicks.
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == negativeButton && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == neutralButton && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }
            if (m != null) {
                // The target is the handler that built the template. A caller-supplied message
                // must already have a target.
                m.sendToTarget();
            }
        }
    };

    /**
     * The dialog handed to the click listeners.
     */
    protected DialogInterface mDialogInterface = ad;
}
