/*
 * Touch listener for the video view that reports a one-finger tap to TouchCallback.onTap and,
 * outside NORMAL render mode, passes every event on to the player. canHandle gates all of this,
 * and the listener returns true either way, so the view's own onTouchEvent is not called.
 */
package com.cyveto.coplay.cloud.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.player.BasePlayer;

/**
 * 视频触摸处理：单指单击时回调，非普通渲染模式下把触摸事件交给播放器。
 */

public final class VideoTouchHandler implements View.OnTouchListener {

    private final int singleTouch;
    private final int multiTouch;
    private final TouchCallback listener;
    private int touchState;
    private int touchSlop;
    private BasePlayer renderer;
    private boolean clicked;
    private float downX;
    private float downY;

    public interface TouchCallback {
        void onTap();

        boolean canHandle();
    }

    public VideoTouchHandler(Context context, BasePlayer vr, TouchCallback callback) {
        singleTouch = 1;
        multiTouch = 2;
        renderer = vr;
        this.listener = callback;

        context.getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Tap tolerance in pixels: 20 dp at the system density plus 0.5, rounded, so density 2.0
        // gives round(40.5) = 41 px and density 3.0 gives 61 px.
        this.touchSlop = Math.round((density * 20.0f) + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener == null || listener.canHandle()) {
            clicked = false;
            // ACTION_MASK strips the pointer index, so a second finger's down arrives as
            // ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    touchState = singleTouch;
                    downX = event.getX();
                    downY = event.getY();

                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Marks the gesture as multi-touch until the next ACTION_DOWN, so lifting the
                    // last finger then never counts as a tap.
                    touchState = multiTouch;

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Moves are not tracked and only the up position is compared with the down
                    // position, so a drag that ends within the slop of its start still counts as a
                    // tap.
                    float deltaX = Math.abs(event.getX() - downX);
                    float deltaY = Math.abs(event.getY() - downY);
                    if (deltaX < touchSlop && deltaY < touchSlop && touchState == singleTouch) {
                        clicked = true;
                        if (listener != null) {
                            listener.onTap();
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }

            if (renderer.getRenderMode() != BFVRConst.RenderMode.NORMAL) {
                renderer.handleTouchEvent(event);
            }
        }

        return true;// 始终消费触摸事件
    }
}
