/*
 * Shows a video wallpaper read from the intent's VwBean: its name, views, favourites and
 * thumbnail. The video is loaded and started only from the continue callback of
 * VideoWpTransferUtil's dialog. mPlaying records that this happened, so onResume restarts playback
 * only after it. The prepared listener turns on looping and hides the thumbnail, so the thumbnail
 * covers the video until the player is ready. onPause pauses the view every time, whether or not a
 * video was set.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.videowallpaper.VideoWpTransferUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.GlideUtil;
import com.androidesk.R;

/**
 * A video wallpaper's detail: the video plays in a loop under its name, plays and favourites.
 * Setting video wallpapers is the video wallpaper app's job, so the hand-off dialog offers that
 * app first; continuing plays the video here.
 */
public class DetailVideoWpActivity extends GeneralActivity {
    private static final String KEY_ITEM = "key_item";

    private VideoView mVideoView;
    private ImageView mThumbView;
    /**
     * Becomes true only once the dialog's continue callback has set and started the video.
     */
    private boolean mPlaying = false;

    public static void launch(Context context, VwBean item) {
        Intent intent = new Intent(context, DetailVideoWpActivity.class);
        // The cast selects the Parcelable overload of putExtra, which matches getParcelableExtra
        // in onCreate.
        intent.putExtra(KEY_ITEM, (Parcelable) item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vw_detail_activity);
        final VwBean item = getIntent().getParcelableExtra(KEY_ITEM);
        mVideoView = (VideoView) findViewById(R.id.vw_video);
        mThumbView = (ImageView) findViewById(R.id.vw_thumb);
        ((TextView) findViewById(R.id.vw_title)).setText(item.name);
        ((TextView) findViewById(R.id.vw_info)).setText(getString(R.string.vw_detail_info, item.views, item.favs));
        GlideUtil.loadImage(this, item.thumbURL, mThumbView);
        findViewById(R.id.vw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mThumbView.setVisibility(View.GONE);
            }
        });

        // Asks for position 0. The position handed back to onContinue is not used.
        VideoWpTransferUtil.showTransferDialog(this, 0, new VideoWpTransferUtil.OnContinueListener() {
            @Override
            public void onContinue(int position) {
                mPlaying = true;
                mVideoView.setVideoURI(Uri.parse(item.videoURL));
                mVideoView.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the user continues there is no video to resume.
        if (mPlaying) {
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public String[] getURLs() {
        return new String[]{VwBean.getMetaInfo().module, DetailVideoWpActivity.class.getSimpleName()};
    }
}
