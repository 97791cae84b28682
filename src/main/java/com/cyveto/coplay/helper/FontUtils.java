/*
 * Loads a bundled condensed typeface from assets and applies it to a TextView; a null view is
 * ignored.
 */
package com.cyveto.coplay.helper;

import android.graphics.Typeface;
import android.widget.TextView;

import com.cyveto.coplay.App;

/**
 * 封装字体相关的工具方法
 */
public final class FontUtils {
    public static void applyDinFont(TextView textView) {
        if (textView == null) return;
        // The Typeface is created from assets again on each call.
        Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/DIN Condensed Bold simple.ttf");
        textView.setTypeface(typeface);
    }
}
