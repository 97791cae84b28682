/*
 * Singleton that plays one audio URL at a time through a single MediaPlayer, which it releases on
 * stop, before each new play, and when setup fails.
 */
package com.cyveto.coplay.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyveto.sports.common.util.LogUtils;

/**
 * 使用MediaPlayer播放音频
 */
public final class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    /**
     * Null whenever nothing is loaded; isPlaying and stop rely on this.
     */
    private MediaPlayer player;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Stops and releases any earlier player first, then prepares synchronously on the calling
     * thread before starting. On any exception the partly set up player is released and left null.
     */
    public void play(String url) {
        stop();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.logException("ValueTAG.exception", e);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
