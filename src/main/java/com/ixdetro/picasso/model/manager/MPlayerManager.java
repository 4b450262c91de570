/*
 * Keeps one shared MediaPlayer for ringtone playback behind static synchronized methods, so every
 * caller works on the same player and the class lock orders their calls. The player is created
 * lazily by getPlayer on the music stream. play resets and reloads it. The pause and stop methods
 * act on it only when it exists. stopRingtone also returns the ringtone list and detail play
 * buttons to their not-playing state.
 */
package com.ixdetro.picasso.model.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixdetro.picasso.view.ringtone.RtDetailPlayImageButton;
import com.ixdetro.picasso.view.ringtone.RtItem;

import java.io.File;

/**
 * 多媒体Manager,仅保留在铃音使用,
 */
public class MPlayerManager {
    private MediaPlayer mPlayer;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily.
     */
    private static class MediaPlayerManagerHolder {
        public static final MPlayerManager INSTANCE = new MPlayerManager();
    }

    private static MPlayerManager getInstance() {
        return MediaPlayerManagerHolder.INSTANCE;
    }

    /**
     * 获取多媒体player
     *
     * @return player
     */
    public synchronized static MediaPlayer getPlayer() {
        // The player is created once and reused; later calls return the same object.
        if (MPlayerManager.getInstance().mPlayer == null) {
            MPlayerManager.getInstance().mPlayer = new MediaPlayer();
            MPlayerManager.getInstance().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return MPlayerManager.getInstance().mPlayer;
    }

    /**
     * 检测当前是否有多媒体播放
     *
     * @return boolean
     */
    public static synchronized boolean isPlaying() {
        return getInstance().mPlayer != null
                && getInstance().mPlayer.isPlaying();
    }

    /**
     * 停止播放
     */
    public static synchronized void stopPlayer() {
        // Stop and reset run only while playing, so a paused player is left as it is.
        if (getInstance().mPlayer != null
                && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.stop();
            getInstance().mPlayer.reset();
        }
    }

    /**
     * 暂停播放
     */
    public static synchronized void pausePlayer() {
        if (getInstance().mPlayer != null
                && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.pause();
        }
    }

    /**
     * 继续播放
     */
    public static synchronized void unPausePlayer() {
        if (getInstance().mPlayer != null) {
            getInstance().mPlayer.start();
        }
    }

    /**
     * 播放路径指定的多媒体文件
     *
     * @param file file
     * @return boolean
     */
    public static synchronized boolean play(File file) {
        return play(file.getAbsolutePath());
    }

    /**
     * 播放路径指定的多媒体文件
     *
     * @param path path
     * @return boolean
     */
    public static synchronized boolean play(String path) {
        try {
            MediaPlayer player = getPlayer();
            // Reset returns the player to idle so a new data source can be set whatever state the
            // last track left it in. prepare blocks until the file is ready. Any failure, such as
            // an unreadable path, is printed and reported as false.
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 停止播放
     */
    public static synchronized void stopRingtone(RtDetailPlayImageButton detailPlayImageButton) {
        // getPlayer creates a player here if none exists yet. When playing, the player is paused,
        // not stopped, and the last played item's button is cleared; otherwise the last item is
        // reset.
        if (getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();
            if (RtItem.lastPalyRtItem != null) {
                RtItem.lastPalyRtItem.getPlayBtn().setPlaying(false);
            }
        } else {
            RtItem.resetLastPlayRtItem();
        }
        if (detailPlayImageButton != null) {
            detailPlayImageButton.setPlaying(false);
        }
    }
}
