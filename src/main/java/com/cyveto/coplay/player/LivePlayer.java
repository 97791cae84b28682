package com.cyveto.coplay.player;

import android.content.Context;

/**
 * Live-stream player. A live stream cannot pause or seek; it only starts and stops.
 */
public class LivePlayer extends BasePlayer {

    public LivePlayer(Context context) {
        super(context);
    }

    /**
     * The delay behind the live edge, in seconds, that the stream may keep. The cloud player plays
     * its source from the start, so there is no live edge to keep a window from.
     */
    public void setDelayedRange(int start, int end) {
    }
}
