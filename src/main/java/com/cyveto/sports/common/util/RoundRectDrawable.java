/*
 * A drawable that fills its bounds with one anti-aliased colour as a rounded rectangle. setBounds
 * keeps a float copy of the bounds, which draw reads, so bounds must be set before drawing. Alpha
 * and colour filter changes go straight to the shared paint.
 */
package com.cyveto.sports.common.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 创建一个圆角Drawable
 */
public final class RoundRectDrawable extends Drawable {
    private final Paint paint;
    private RectF bounds;

    public RoundRectDrawable(int color) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Stored again as a RectF because drawRoundRect takes float coordinates.
        this.bounds = new RectF((float) left, (float) top, (float) right, (float) bottom);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The corner radius is the centre Y. With top at 0 that equals half the height, so a 0–40
        // box gets radius 20 and fully round ends.
        canvas.drawRoundRect(this.bounds, bounds.centerY(), bounds.centerY(), this.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }
}
