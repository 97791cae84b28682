// Stand-in for SmartRefreshLayout 1.x's path drawable (internal.pathview.b): fills SVG-style paths
// (absolute M, L, C and Z commands, as the header's arrow uses) scaled into its bounds.
package com.scwang.smartrefresh.layout.internal.pathview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class b extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    private int[] colors = {0xff000000};

    /** Fill colours, one per path; the last one serves the remaining paths. */
    public void a(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidateSelf();
        }
    }

    /** Replaces the paths. */
    public void a(String[] data) {
        paths.clear();
        for (String d : data) {
            paths.add(parse(d));
        }
        invalidateSelf();
    }

    private static Path parse(String d) {
        Path path = new Path();
        String[] tokens = d.trim().replaceAll("([MLCZmlcz])", " $1 ").trim().split("[\\s,]+");
        char cmd = 'M';
        int i = 0;
        while (i < tokens.length) {
            String t = tokens[i];
            if (t.length() == 1 && Character.isLetter(t.charAt(0))) {
                // Lowercase commands are upper-cased, so their numbers are read as absolute
                // points. SVG path data instead reads m, l and c as offsets from the current
                // point.
                cmd = Character.toUpperCase(t.charAt(0));
                i++;
                if (cmd == 'Z') {
                    path.close();
                }
                continue;
            }
            if (cmd == 'M') {
                path.moveTo(num(tokens[i]), num(tokens[i + 1]));
                i += 2;
                cmd = 'L';
            } else if (cmd == 'L') {
                path.lineTo(num(tokens[i]), num(tokens[i + 1]));
                i += 2;
            } else if (cmd == 'C') {
                path.cubicTo(num(tokens[i]), num(tokens[i + 1]), num(tokens[i + 2]),
                        num(tokens[i + 3]), num(tokens[i + 4]), num(tokens[i + 5]));
                i += 6;
            } else {
                i++;
            }
        }
        return path;
    }

    private static float num(String s) {
        return Float.parseFloat(s);
    }

    @Override
    public void draw(Canvas canvas) {
        if (paths.isEmpty()) {
            return;
        }
        RectF all = new RectF();
        RectF one = new RectF();
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).computeBounds(one, true);
            if (i == 0) {
                all.set(one);
            } else {
                all.union(one);
            }
        }
        Rect r = getBounds();
        Matrix m = new Matrix();
        m.setRectToRect(all, new RectF(r), Matrix.ScaleToFit.CENTER);
        canvas.save();
        canvas.concat(m);
        for (int i = 0; i < paths.size(); i++) {
            paint.setColor(colors[Math.min(i, colors.length - 1)]);
            canvas.drawPath(paths.get(i), paint);
        }
        canvas.restore();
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
