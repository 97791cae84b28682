/*
 * Styles tag-like views: setBackgroundColor gives the view a transparent rounded shape outlined in
 * the colour, and setTextColor puts the same colour on the text and its outline.
 */
package com.cyveto.sports.common.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * 标签类View的着色: 圆角描边背景与文字颜色
 */
public final class ViewUtils {

    /**
     * 背景设为指定颜色的圆角描边(内部透明), 文字保持可读
     */
    public static void setBackgroundColor(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(DisplayUtil.dpToPx(view.getContext(), 10));
        // Math.max keeps the outline at least one pixel wide even when the 1dp conversion yields
        // 0.
        drawable.setStroke(Math.max(1, DisplayUtil.dpToPx(view.getContext(), 1)), color);
        view.setBackground(drawable);
    }

    /**
     * 文字与描边同色
     */
    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
        setBackgroundColor(view, color);
    }
}
