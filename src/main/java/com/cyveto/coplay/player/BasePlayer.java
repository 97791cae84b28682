/*
 * Keeps one cloud player object behind a lifecycle. init() creates it and attaches the stored
 * listeners, release() frees it and drops the reference, and prepare() makes it again. Listeners
 * are kept in fields as well as on the player, so they survive a release and are reattached on the
 * next init. stop, release, getState, getCurrentDefinition, getVideoView and the listener setters
 * cope with having no player; the other methods need init() to have been called first.
 */
package com.cyveto.coplay.player;

import android.content.Context;
import android.view.MotionEvent;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;
import bf.cloud.android.playutils.DecodeMode;

import java.util.ArrayList;

/**
 * Wraps one cloud player for the presenters: listeners, source, start and stop, definitions, decode
 * and VR modes and the video view. init() makes the cloud player; listeners set before it are handed
 * on.
 */
public abstract class BasePlayer {
    protected final Context context;
    protected BFCloudPlayer player;
    private BFCloudPlayer.PlayEventListener eventListener;
    private BFCloudPlayer.PlayErrorListener errorListener;
    protected String dataSource;

    protected BasePlayer(Context context) {
        this.context = context;
    }

    public void init() {
        // Does nothing while a player exists, so repeated calls keep the same player and its
        // source.
        if (player == null) {
            player = new BFCloudPlayer(context);
            player.setPlayEventListener(eventListener);
            player.setPlayErrorListener(errorListener);
        }
    }

    /**
     * Makes ready for a (re)start: a released player is made again.
     */
    public void prepare() {
        init();
    }

    /**
     * The listener is stored for the next init and, when a player exists, applied to it now.
     */
    public void setPlayEventListener(BFCloudPlayer.PlayEventListener listener) {
        eventListener = listener;
        if (player != null) {
            player.setPlayEventListener(listener);
        }
    }

    public void setPlayErrorListener(BFCloudPlayer.PlayErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setPlayErrorListener(listener);
        }
    }

    /**
     * Also clears the stored copy, so a later init does not reattach the old listener.
     */
    public void clearEventListener() {
        setPlayEventListener(null);
    }

    public void clearErrorListener() {
        setPlayErrorListener(null);
    }

    public void setDataSource(String url) {
        // The url is also kept in dataSource, which outlives a release.
        dataSource = url;
        player.setDataSource(url);
    }

    public void start() {
        player.start(0);
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Dropping the reference lets prepare() or init() build a fresh player; until then
            // getState reports IDLE.
            player = null;
        }
    }

    public BFCloudPlayer.STATE getState() {
        return player == null ? BFCloudPlayer.STATE.IDLE : player.getState();
    }

    public ArrayList<Integer> getSdkDefinitions() {
        return player.getDefinitions();
    }

    /**
     * Returns -1 when no player exists.
     */
    public int getCurrentDefinition() {
        return player == null ? -1 : player.getCurrentDefinition();
    }

    public void setDefinition(int quality) {
        player.setDefinition(quality);
    }

    public DecodeMode getDecodeMode() {
        return player.getDecodeMode();
    }

    public void setDecodeMode(DecodeMode mode) {
        player.setDecodeMode(mode);
    }

    public BFVRConst.RenderMode getRenderMode() {
        return player.getRenderMode();
    }

    public void setRenderMode(BFVRConst.RenderMode mode) {
        player.setRenderMode(mode);
    }

    public BFVRConst.ControlMode getControlMode() {
        return player.getControlMode();
    }

    public void setControlMode(BFVRConst.ControlMode mode) {
        player.setControlMode(mode);
    }

    public BFVRConst.EyeNum getEyeNum() {
        return player.getEyeNum();
    }

    public void setEyeNum(BFVRConst.EyeNum num) {
        player.setEyeNum(num);
    }

    public void handleTouchEvent(MotionEvent event) {
        player.handleTouchEvent(event);
    }

    public VideoViewSurfaceView getVideoView() {
        return player == null ? null : player.getVideoView();
    }

    public void setVideoView(VideoViewSurfaceView view) {
        player.setVideoView(view);
    }

    /**
     * Unhooks the surface view from the player; this needs an existing player.
     */
    public void detachVideoView() {
        player.setVideoView(null);
    }
}
