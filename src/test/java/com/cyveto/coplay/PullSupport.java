package com.cyveto.coplay;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Pulls a screen's refresh layout as a finger does: its list first scrolled to the end it is pulled at. */
public final class PullSupport {

    /** Pulls down (dy > 0, refresh) or up (dy < 0, load more) by dy pixels. */
    public static void pull(View refreshLayout, RecyclerView list, int dy) {
        list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f, y = refreshLayout.getHeight() / 2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
