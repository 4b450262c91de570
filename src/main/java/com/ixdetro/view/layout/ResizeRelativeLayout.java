package com.ixdetro.view.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard opens or closes: with the window resizing for the
 * keyboard, the layout's height drops by the keyboard's height when it opens and grows back when
 * it closes.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public interface InputChangedListener {
        /** The keyboard came up. */
        void openInput();

        /** The keyboard went away. */
        void closeInput();
    }

    /** A height change smaller than this (in dp) is not a keyboard. */
    private static final int KEYBOARD_MIN_DP = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private InputChangedListener mListener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputListener(InputChangedListener listener) {
        mListener = listener;
    }

    /**
     * The first layout (no old size) and a change of width (the screen turned) are not the
     * keyboard. The listener is called after the layout pass, since it changes views.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null || oldh == 0 || w != oldw) {
            return;
        }
        int min = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
        final InputChangedListener listener = mListener;
        if (oldh - h > min) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.openInput();
                }
            });
        } else if (h - oldh > min) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.closeInput();
                }
            });
        }
    }
}
