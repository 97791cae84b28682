// Stand-in for the BF cloud player SDK's BFCloudPlayer: a player with no decoder. Its state follows the
// calls (start, pause, resume, seek, definition change, stop) and each move is reported to the
// registered listeners on the main thread, as the SDK reports them. The position runs on the clock
// while playing and the stream completes when it reaches the duration. As nothing is decoded, every
// source reports the length and definitions of setMedia (30 s and none until a test sets them).
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;

import java.util.ArrayList;

public class BFCloudPlayer {

    public enum STATE {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, DEFINITION_CHANGING_WHEN_PLAYING, DEFINITION_CHANGING_WHEN_PAUSED
    }

    public interface PlayEventListener {
        void onEvent(int event, int arg, String msg);
    }

    public interface PlayErrorListener {
        void onError(int errorCode);
    }

    public static final int EVENT_COMPLETION = 4000;
    public static final int EVENT_PREPARING = 4005;
    public static final int EVENT_SEEK_COMPLETE = 4009;
    public static final int EVENT_PAUSED = 4010;
    public static final int EVENT_RESUMED = 4011;
    public static final int EVENT_PREPARED = 4012;
    public static final int EVENT_PLAYING = 4014;
    public static final int EVENT_DEFINITION_CHANGED = 4017;
    public static final int EVENT_DEFINITION_CHANGE_FAILED = 4018;
    public static final int ERROR_NO_SOURCE = 1002;

    private static long mediaDuration = 30000;
    private static int[] mediaDefinitions = new int[0];

    /**
     * Sets the length (ms) and the definition qualities that every source reports from now on.
     */
    public static void setMedia(long durationMs, int... definitions) {
        mediaDuration = durationMs;
        mediaDefinitions = definitions;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayEventListener eventListener;
    private PlayErrorListener errorListener;
    private STATE state = STATE.IDLE;
    private String source;
    private long position;
    private long playingSince;
    private int definition = -1;
    private DecodeMode decodeMode = DecodeMode.AUTO;
    private BFVRConst.RenderMode renderMode = BFVRConst.RenderMode.NORMAL;
    private BFVRConst.ControlMode controlMode = BFVRConst.ControlMode.TOUCH;
    private BFVRConst.EyeNum eyeNum = BFVRConst.EyeNum.SINGLE;
    private VideoViewSurfaceView videoView;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = mediaDuration;
            state = STATE.IDLE;
            fire(EVENT_COMPLETION, 0);
        }
    };

    public BFCloudPlayer(Context context) {
    }

    public void setPlayEventListener(PlayEventListener listener) {
        eventListener = listener;
    }

    public void setPlayErrorListener(PlayErrorListener listener) {
        errorListener = listener;
    }

    public void setDataSource(String url) {
        source = url;
    }

    /**
     * Starts from position ms: preparing, then prepared (definitions known), then playing.
     */
    public void start(long ms) {
        if (state != STATE.IDLE) {
            return;
        }
        if (source == null || source.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(ERROR_NO_SOURCE);
                    }
                }
            });
            return;
        }
        position = Math.max(0, Math.min(ms, mediaDuration));
        state = STATE.PREPARING;
        fire(EVENT_PREPARING, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE.PREPARING) {
                    return;
                }
                state = STATE.PREPARED;
                if (definition == -1 && mediaDefinitions.length > 0) {
                    definition = mediaDefinitions[0];
                }
                notifyListener(EVENT_PREPARED, 0);
                if (state == STATE.PREPARED) {
                    moveTo(STATE.PLAYING);
                    notifyListener(EVENT_PLAYING, 0);
                }
            }
        });
    }

    public void pause() {
        if (state == STATE.PLAYING) {
            position = getCurrentPosition();
            moveTo(STATE.PAUSED);
            fire(EVENT_PAUSED, 0);
        } else if (state == STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
            state = STATE.DEFINITION_CHANGING_WHEN_PAUSED;
        }
    }

    public void resume() {
        if (state == STATE.PAUSED) {
            moveTo(STATE.PLAYING);
            fire(EVENT_RESUMED, 0);
        } else if (state == STATE.DEFINITION_CHANGING_WHEN_PAUSED) {
            state = STATE.DEFINITION_CHANGING_WHEN_PLAYING;
        }
    }

    public void seekTo(long ms) {
        if (state == STATE.PLAYING || state == STATE.PAUSED) {
            position = Math.max(0, Math.min(ms, mediaDuration));
            moveTo(state);
            fire(EVENT_SEEK_COMPLETE, 0);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        state = STATE.IDLE;
        position = 0;
    }

    public void release() {
        stop();
        eventListener = null;
        errorListener = null;
        videoView = null;
    }

    public STATE getState() {
        return state;
    }

    public long getCurrentPosition() {
        if (state == STATE.PLAYING) {
            return Math.min(mediaDuration, position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    public long getDuration() {
        return source == null ? 0 : mediaDuration;
    }

    public ArrayList<Integer> getDefinitions() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int quality : mediaDefinitions) {
            list.add(quality);
        }
        return list;
    }

    public int getCurrentDefinition() {
        return definition;
    }

    /**
     * Before playing the definition is just taken; while playing or paused the stream switches, and
     * the switch succeeds when the source has that definition.
     */
    public void setDefinition(final int quality) {
        if (state != STATE.PLAYING && state != STATE.PAUSED) {
            definition = quality;
            return;
        }
        position = getCurrentPosition();
        handler.removeCallbacks(completion);
        state = state == STATE.PLAYING ? STATE.DEFINITION_CHANGING_WHEN_PLAYING : STATE.DEFINITION_CHANGING_WHEN_PAUSED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                for (int q : mediaDefinitions) {
                    found |= q == quality;
                }
                if (found) {
                    definition = quality;
                }
                if (state == STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
                    moveTo(STATE.PLAYING);
                } else if (state == STATE.DEFINITION_CHANGING_WHEN_PAUSED) {
                    moveTo(STATE.PAUSED);
                } else {
                    return;
                }
                notifyListener(found ? EVENT_DEFINITION_CHANGED : EVENT_DEFINITION_CHANGE_FAILED, quality);
            }
        });
    }

    public DecodeMode getDecodeMode() {
        return decodeMode;
    }

    public void setDecodeMode(DecodeMode mode) {
        decodeMode = mode;
    }

    public BFVRConst.RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(BFVRConst.RenderMode mode) {
        renderMode = mode;
    }

    public BFVRConst.ControlMode getControlMode() {
        return controlMode;
    }

    public void setControlMode(BFVRConst.ControlMode mode) {
        controlMode = mode;
    }

    public BFVRConst.EyeNum getEyeNum() {
        return eyeNum;
    }

    public void setEyeNum(BFVRConst.EyeNum num) {
        eyeNum = num;
    }

    /**
     * Touches turn the VR view; nothing is drawn here.
     */
    public void handleTouchEvent(MotionEvent event) {
    }

    public VideoViewSurfaceView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoViewSurfaceView view) {
        videoView = view;
    }

    /**
     * Moves to PLAYING (clock running, completion due at the end) or PAUSED (clock stopped).
     */
    private void moveTo(STATE next) {
        state = next;
        handler.removeCallbacks(completion);
        if (next == STATE.PLAYING) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(completion, mediaDuration - position);
        }
    }

    private void fire(final int event, final int arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(event, arg);
            }
        });
    }

    private void notifyListener(int event, int arg) {
        if (eventListener != null) {
            eventListener.onEvent(event, arg, null);
        }
    }
}
