// Stand-in for SmartRefreshLayout 1.x's progress drawable (internal.a): a ring of twelve spokes in
// one colour that a header or the loading view shows; start/stop only mark it running.
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class a extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public a() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the spoke colour. */
    public void a(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float size = Math.min(r.width(), r.height());
        if (size <= 0) {
            return;
        }
        paint.setStrokeWidth(size / 12);
        canvas.save();
        canvas.translate(r.exactCenterX(), r.exactCenterY());
        for (int i = 0; i < 12; i++) {
            paint.setAlpha(255 * (i + 4) / 16);
            canvas.drawLine(0, -size / 4, 0, -size / 2 + size / 12, paint);
            canvas.rotate(30);
        }
        canvas.restore();
    }

    @Override
    public void start() {
        // Only the flag changes here. SmartRefreshLayout's progress drawable rotates its spokes
        // while it is running, but this stub draws them in the same place on every draw.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
