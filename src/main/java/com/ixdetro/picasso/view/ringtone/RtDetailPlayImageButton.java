package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A ringtone's play button: shows play, or pause while its ringtone plays.
 */
public class RtDetailPlayImageButton extends ImageButton {

	public RtDetailPlayImageButton(Context context) {
		super(context);
		setPlaying(false);
	}

	public RtDetailPlayImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPlaying(false);
	}

	public void setPlaying(boolean playing) {
		setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}
}
