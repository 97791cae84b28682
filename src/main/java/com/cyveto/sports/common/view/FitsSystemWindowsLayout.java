/*
 * Lays out children like a relative layout but drops the top system-window inset before the
 * default fitSystemWindows handling. It also stores an optional SoftKeyBoardListener passed to
 * setSoftKeyBoardListener.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FitsSystemWindowsLayout extends RelativeLayout
{
    private final static String TAG = FitsSystemWindowsLayout.class.getSimpleName();
    private SoftKeyBoardListener softKeyBoardListener;

    public FitsSystemWindowsLayout(final Context context) {
        super(context);
    }

    public FitsSystemWindowsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (softKeyBoardListener != null && Build.VERSION.SDK_INT < 19 && getMeasuredHeight() > 0) {
            View.MeasureSpec.getSize(heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean fitSystemWindows(final Rect insets) {

        if (softKeyBoardListener != null && Build.VERSION.SDK_INT >= 19 && insets.top != 0) {
            final int keyboardHeight = insets.bottom;
        }

        // Zeroing top before calling super means no padding is applied for the top inset, while
        // the left, right and bottom insets are still applied. The caller's Rect is changed in
        // place.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }

    public void setSoftKeyBoardListener(final SoftKeyBoardListener softKeyBoardListener) {
        this.softKeyBoardListener = softKeyBoardListener;
    }

    public interface SoftKeyBoardListener {
    }
}
