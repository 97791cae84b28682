/*
 * A centred row of round dots. setCount rebuilds one dot per page and hides the row for one page
 * or none, and setCurrentPage repaints every dot, making the dot of the given page bright.
 * setCurrentPage only colours the dots that exist, so setCount must come first.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyveto.sports.common.util.DisplayUtil;

/**
 * 翻页指示点: 当前页为亮色圆点, 其余为暗色
 */
public class PageDotLayout extends LinearLayout {
    private int currentPage;

    public PageDotLayout(Context context) {
        this(context, null);
    }

    public PageDotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        removeAllViews();
        int size = DisplayUtil.dpToPx(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot width between neighbours.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        // A single page needs no indicator.
        setVisibility(count > 1 ? VISIBLE : GONE);
        // Keeps the old page in the new range: page 4 with a count of 3 becomes 2, and a count of
        // 0 gives 0.
        setCurrentPage(Math.min(currentPage, Math.max(count - 1, 0)));
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == page ? Color.parseColor("#ffd600") : Color.parseColor("#66ffffff"));
            getChildAt(i).setBackground(drawable);
        }
    }
}
