/*
 * Draws five circles in equal-width cells and fills as many as the rounded rating with the
 * highlight colour. A touch maps its x position to a star from 1 to 5, stores it through setRating
 * and notifies the listener only when the value changes; setTouchable(false) turns touches off.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分: 点击或滑动设置星数(1到5), 可设为只读
 */
public class ImageRatingView extends View {
    private static final int STAR_COUNT = 5;

    public interface OnRatingChangedListener {
        void onRatingChanged(float rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private boolean touchable = true;
    private OnRatingChangedListener listener;

    public ImageRatingView(Context context) {
        super(context);
    }

    public ImageRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Clamps to 0..5: setRating(7) stores 5 and setRating(-1) stores 0.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on when touches are off or before layout, where a
        // zero width would give zero-width cells.
        if (!touchable || getWidth() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) STAR_COUNT;
            // Example: a width of 500 gives cells of 100, and x = 250 gives 250 / 100 = 2, plus 1,
            // so star 3; the clamp covers touches left of 0 or past the right edge.
            int star = Math.max(1, Math.min(STAR_COUNT, (int) (event.getX() / cell) + 1));
            if (star != rating) {
                setRating(star);
                if (listener != null) {
                    listener.onRatingChanged(star);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            paint.setColor(i < Math.round(rating) ? Color.parseColor("#ffd600") : Color.parseColor("#55555f"));
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
