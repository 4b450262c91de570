package com.ixdetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.androidesk.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The loading animation: plays the loading GIF (res/raw/loading_gif) in a loop while it is shown,
 * scaled to fit the view and centred.
 */
public class LoadingMovieGifView extends View {

    /** A GIF without frame delays still turns, one round a second. */
    private static final int DEFAULT_DURATION = 1000;

    private final Movie mMovie;

    private long mStartTime;

    public LoadingMovieGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mMovie = decode(context);
    }

    private static Movie decode(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.loading_gif);
        try {
            return Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the GIF's own size, within what the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mMovie == null ? 0 : mMovie.width();
        int h = mMovie == null ? 0 : mMovie.height();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStartTime == 0) {
            mStartTime = now;
        }
        int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
        mMovie.setTime((int) ((now - mStartTime) % duration));

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) w / mMovie.width(), (float) h / mMovie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (w - mMovie.width() * scale) / 2,
                getPaddingTop() + (h - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // The next frame, for as long as the view is shown.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shown again: the next draw goes on with the animation.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
