package com.cyveto.coplay.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * On-demand player: pause, resume, seek, start from a position, and a list of play URLs used when no
 * single source is set (the first one is played).
 */
public class PausablePlayer extends BasePlayer {
    private final List<String> playUrls = new ArrayList<>();

    public PausablePlayer(Context context) {
        super(context);
    }

    public void setPlayUrls(List<String> urls) {
        if (urls != null) {
            playUrls.addAll(urls);
        }
    }

    public void clearPlayUrls() {
        playUrls.clear();
    }

    /**
     * The source is a cloud service address ("servicetype=...") rather than a URL; the cloud player
     * takes either as its data source.
     */
    public void enableServiceType() {
    }

    @Override
    public void start() {
        startFrom(0);
    }

    public void startFrom(int position) {
        if (dataSource == null && playUrls.size() > 0) {
            setDataSource(playUrls.get(0));
        }
        player.start(position);
    }

    /**
     * Plays the same source again from the start.
     */
    public void reset() {
        stop();
        start();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }
}
