/*
 * Turns drags on the player's gesture area into brightness, volume or seek changes and treats
 * releases that changed nothing as taps that call hideCtrlBar. onTouch runs in two stages. While
 * gestureMode is -1 it records the down point and, on the first move beyond 20 px, picks mode 6
 * (brightness, left half), 7 (volume, right half) or 8 (seek, mostly horizontal). The same event
 * then falls into the per-mode switch, which handles the rest of the gesture until ACTION_UP
 * returns the mode to -1. startX, startY and startValue are shared by both stages, and
 * GestureCallback supplies readiness, position, duration and the seek itself.
 */
package com.cyveto.coplay.cloud.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.sports.common.util.LogUtils;

public final class PlayGestureListener implements View.OnTouchListener {
    private Activity activity;
    /**
     * Compared with the vertical movement after it is divided by 5, so a vertical drag must exceed
     * 37.5 px either way before brightness or volume changes.
     */
    private float threshold;
    /**
     * A drag of five times this height in px moves brightness by 100 percent or volume by 50
     * steps.
     */
    private float slideHeight;
    private ImageView brightVolumeImage;
    private TextView brightVolumePercentage;
    private LinearLayout brightVolumeLayout;
    private View gestureLayout;
    /**
     * -1 means no gesture classified yet; 6, 7 and 8 select the brightness, volume and seek
     * handlers.
     */
    private int gestureMode = -1;
    private AudioManager audioManager;
    private int maxVolume;
    private float startX;
    private float startY;
    /**
     * Brightness percent or volume level at the start of the drag; it is rebased when the value
     * hits a limit.
     */
    private float startValue;
    private final View seekInfoLayout;
    private final TextView seekPosText;
    private final TextView seekDurText;
    private float deltaX;
    private int timeRecord;
    /**
     * Pending offset from startPosition shown in the seek info, clamped so the target stays within
     * 0 to duration.
     */
    private long seekOffset;
    /**
     * Keeps the last offset when a release ends without a seek and is added to the next drag's
     * offset; both values are zeroed after a seek.
     */
    private long seekBase;
    private long startPosition = 0;
    private long duration = 0;
    private GestureCallback callback;

    /**
     * Package-private; this class only clears it after a gesture seek.
     */
    boolean seeking;

    /**
     * maxVolume is read once here. The brightness/volume layout starts INVISIBLE, which the
     * release handlers treat as not shown, so the first release counts as a tap.
     */
    public PlayGestureListener(Activity activity, View root, GestureCallback callback) {
        this.activity = activity;
        threshold = 7.5f;
        slideHeight = activity.getResources().getDimension(R.dimen.vertical_seekbar_height);
        brightVolumeImage = (ImageView) root.findViewById(R.id.bright_volume_image);
        brightVolumePercentage = (TextView) root.findViewById(R.id.bright_volume_percentage);
        brightVolumeLayout = (LinearLayout) root.findViewById(R.id.bright_volume_layout);
        brightVolumeLayout.setVisibility(View.INVISIBLE);
        brightVolumePercentage.setVisibility(View.INVISIBLE);
        gestureLayout = root.findViewById(R.id.video_player_gesture_layout);

        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = this.audioManager.getStreamMaxVolume(3);
        seekInfoLayout = root.findViewById(R.id.play_ctrl_gesture_seek_info_layout);
        seekPosText = (TextView) root.findViewById(R.id.play_ctrl_gesture_seek_pos_text);
        seekDurText = (TextView) root.findViewById(R.id.play_ctrl_gesture_seek_dur_text);
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While the player is not ready, events are not consumed and any gesture state stays as it
        // was.
        if (!callback.isReady()) {
            return false;
        }
        if (gestureMode == -1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = Math.abs(event.getX() - startX);
                    float y = Math.abs(event.getY() - startY);
                    // Under 20 px on both axes the move is not yet a gesture and is left
                    // unconsumed.
                    if (x < 20 && y < 20) {
                        return false;
                    }

                    // 判断滑动方向
                    float sX = startX;
                    float sY = startY;
                    float eX = event.getX();
                    float eY = event.getY();
                    float w = gestureLayout.getWidth();
                    // Angle from the vertical axis: dx 10, dy 40 gives 14 degrees, a vertical
                    // drag; dx 40, dy 25 gives 57, a seek. With dy 0 the float division yields
                    // Infinity and atan gives 90, also a seek.
                    int angle = (int) Math.toDegrees(Math.atan(Math.abs(eX - sX) / Math.abs(eY - sY)));
                    // 左半屏竖滑调亮度，右半屏竖滑调声音，横滑拖动进度
                    if (sX < w / 2d) {
                        // 屏幕亮度
                        if (angle < 30) {
                            gestureMode = 6;
                        } else {
                            gestureMode = 8;
                        }
                    } else {
                        // 声音
                        if (angle < 30) {
                            gestureMode = 7;
                        } else {
                            gestureMode = 8;
                        }
                    }

                    // Brightness and volume rebase startY to this event, so when the same event
                    // reaches the mode switch below its vertical delta is 0 and nothing changes
                    // yet. Seek keeps the down X, so this first move can already update the seek
                    // info once it is 50 px away.
                    if (gestureMode == 8) {
                        startPosition = callback.getPosition();
                        duration = callback.getDuration();
                        timeRecord = 0;
                    } else if (gestureMode == 6) {
                        float currentBrightness = getCurrentBrightness();
                        // A negative window brightness means no override is set, so the drag
                        // starts from 50 percent.
                        if (currentBrightness < 0.0f) {
                            startValue = 50.0f;
                        } else {
                            startValue = currentBrightness * 100.0f;
                        }
                        recordTouchStart(event);
                    } else {
                        startValue = audioManager.getStreamVolume(3);
                        recordTouchStart(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release with no classified drag counts as a tap.
                    changeCtrlBarStatus();
                    resetGestureState();
                    gestureMode = -1;
                    break;
                default:
                    break;
            }
        }
        switch (gestureMode) {
            case 6: // 屏幕亮度
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Runs only when a new down arrives while mode 6 is still set.
                        float currentBrightness = getCurrentBrightness();
                        if (currentBrightness < 0.0f) {
                            startValue = 50.0f;
                        } else {
                            startValue = currentBrightness * 100.0f;
                        }
                        recordTouchStart(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Upward drags give positive values.
                        float y = (startY - event.getY()) / 5.0f;
                        if (y < threshold && y > -threshold) {
                            break;
                        }
                        brightVolumeLayout.setVisibility(View.VISIBLE);
                        // Example: slideHeight 300, startValue 50, drag up 150 px gives y = 30 and
                        // round(30 * 100 / 300) = 10, so 60 percent.
                        int v = (int) (startValue + Math.round(y * 100.0f / slideHeight));
                        int percent;
                        // At a limit the baseline moves to this point so that reversing direction
                        // responds at once; the floor is 5 percent, so the screen is never set
                        // fully dark.
                        if (v > 100) {
                            startY = event.getY();
                            startValue = 100;
                            percent = 100;
                        } else if (v < 5) {
                            startY = event.getY();
                            startValue = 5;
                            percent = 5;
                        } else {
                            percent = v;
                        }
                        float screenBrightness = ((float) percent) / 100;
                        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                        attributes.screenBrightness = screenBrightness;
                        activity.getWindow().setAttributes(attributes);
                        brightVolumeImage.setImageResource(R.drawable.video_center_bright);
                        brightVolumePercentage.setVisibility(View.VISIBLE);
                        brightVolumePercentage.setText(percent + "%");
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release before any change was shown counts as a tap.
                        boolean shown = brightVolumeLayout.getVisibility() == View.VISIBLE;
                        brightVolumeLayout.setVisibility(View.GONE);
                        if (!shown) {
                            changeCtrlBarStatus();
                        }
                        resetGestureState();
                        gestureMode = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 7: // 声音
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startValue = audioManager.getStreamVolume(3);
                        recordTouchStart(event);
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float interval = (startY - event.getY()) / 5.0f;
                        if (interval < threshold && interval > -threshold) {
                            LogUtils.debug("PlayGestureLayout", "changeVolumn  interval < sensitive && interval > -sensitive");
                            break;
                        }
                        LogUtils.debug("PlayGestureLayout", "changeVolumn ");
                        brightVolumeLayout.setVisibility(View.VISIBLE);
                        // Half the brightness scale: the same 150 px drag with slideHeight 300
                        // changes the level by 5 steps.
                        int v = (int) (startValue + Math.round(interval * 50.0f / slideHeight));
                        int percent;
                        // Above maxVolume the baseline is rebased to the maximum; the displayed
                        // percent is capped at 100 below.
                        if (v > maxVolume) {
                            startY = event.getY();
                            startValue = maxVolume;
                        }
                        if (v < 0) {
                            startY = event.getY();
                            startValue = 0;
                            v = 0;
                        }

                        audioManager.setStreamVolume(3, v, 0);
                        brightVolumeImage.setImageResource(R.drawable.video_center_volume);
                        // Integer division: level 7 of 15 shows 46%.
                        int i = v * 100 / maxVolume;
                        if (i > 100) {
                            percent = 100;
                        } else {
                            percent = i;
                        }
                        brightVolumePercentage.setVisibility(View.VISIBLE);
                        brightVolumePercentage.setText(percent + "%");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (brightVolumeLayout.getVisibility() == View.VISIBLE) {
                            brightVolumeLayout.setVisibility(View.GONE);
                        } else {
                            changeCtrlBarStatus();
                        }
                        resetGestureState();
                        gestureMode = -1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 8: // 触摸移动
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startPosition = callback.getPosition();
                        duration = callback.getDuration();
                        timeRecord = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // canSeek is asked on every move, so seeking can be disabled mid-drag.
                        if (callback.canSeek()) {
                            deltaX = event.getX() - startX;
                            // deltaX is measured from the down point; under 50 px the move is
                            // consumed without updating the seek info.
                            if (Math.abs(deltaX) < 50) {
                                return true;
                            }
                            // Media longer than 180000 moves 1000 per converted unit and shorter
                            // media 100; a dpToPx result of 30 gives 30000 or 3000.
                            if (callback.getDuration() > 180000) {
                                timeRecord = CloudUtils.dpToPx(activity, deltaX) * 1000;
                            } else {
                                timeRecord = CloudUtils.dpToPx(activity, deltaX) * 100;
                            }
                            seekOffset = timeRecord + seekBase;
                            // Example: startPosition 100000, duration 120000 and an offset of
                            // 50000 is clamped to 20000, so the target is exactly duration.
                            if (startPosition + seekOffset >= duration) {
                                seekOffset = duration - startPosition;
                            } else if (startPosition + seekOffset <= 0) {
                                seekOffset = -startPosition;
                            }

                            if (startPosition + seekOffset > duration || startPosition + seekOffset < 0) {
                                return true;
                            }
                            if (seekInfoLayout.getVisibility() == View.GONE) {
                                seekInfoLayout.setVisibility(View.VISIBLE);
                            }
                            seekPosText.setText(CloudUtils.formatTime(startPosition + seekOffset));
                            seekDurText.setText(CloudUtils.formatTime(duration));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        gestureMode = -1;
                        if (callback.canSeek()) {
                            seekInfoLayout.setVisibility(View.GONE);
                            // The offset from this drag becomes seekBase; it is cleared below only
                            // when a seek is issued.
                            seekBase = seekOffset;
                            if (startPosition + seekBase >= duration) {
                                seekBase = duration - startPosition;
                            } else if (startPosition + seekBase <= 0) {
                                seekBase = -startPosition;
                            }

                            // A drag that never passed the 50 px threshold leaves timeRecord at 0,
                            // so no seek is made.
                            if (timeRecord != 0) {
                                LogUtils.debug("PlayGestureLayout", "gestureSeekTo  timeRecord = " + timeRecord);
                                if (timeRecord != 0) {
                                    if (callback.getDuration() > 180000) {
                                        if (Math.abs(timeRecord) < 1000) {
                                            timeRecord = timeRecord > 0 ? 1000 : -1000;
                                        }
                                    } else {
                                        if (Math.abs(timeRecord) < 100) {
                                            timeRecord = timeRecord > 0 ? 100 : -100;
                                        }
                                    }
                                    // The target uses seekOffset, already clamped to 0 through
                                    // duration during the move.
                                    final long progress = startPosition + seekOffset;
                                    callback.seekTo(progress);
                                    seekBase = 0;
                                    seekOffset = 0;
                                    seeking = false;
                                }
                                resetGestureState();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void changeCtrlBarStatus() {
        LogUtils.debug("PlayGestureLayout", "changeCtrlBarStatus");
        if (callback != null) {
            callback.hideCtrlBar();
        }
    }

    /**
     * Leaves gestureMode, seekBase and seekOffset alone; callers set the mode themselves.
     */
    private void resetGestureState() {
        startX = 0;
        deltaX = 0;
        timeRecord = 0;
        startY = 0;
        startValue = 0;
    }

    private void recordTouchStart(MotionEvent event) {
        startY = event.getY();
        startX = event.getX();
    }

    /**
     * Negative while the window has no brightness override.
     */
    private float getCurrentBrightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * isReady gates all touch handling, canSeek gates seek moves and the seek on release, and
     * hideCtrlBar is called on taps.
     */
    public interface GestureCallback {
        long getPosition();

        void seekTo(long target);

        long getDuration();

        void hideCtrlBar();

        boolean isReady();

        boolean canSeek();
    }
}
