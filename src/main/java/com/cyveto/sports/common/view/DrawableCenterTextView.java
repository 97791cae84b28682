/*
 * Centres a text view's left or top compound drawable together with its text, by shifting the
 * canvas before the normal text drawing runs. The left drawable is checked first, and the top one
 * is used only when there is no left one.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                // The shift is half the free width. For a 300 px view with 10 px side padding, 100
                // px text, a 24 px drawable and 6 px drawable padding, the body is 130 and the
                // shift is (280 - 130) / 2 = 75. The text is measured as a single line.
                float textWidth = getPaint().measureText(getText().toString());
                int drawableWidth = leftDrawable.getIntrinsicWidth();
                int drawablePadding = getCompoundDrawablePadding();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
            } else {
                Drawable topDrawable = drawables[1];
                if(topDrawable!=null){
                    Rect rect = new Rect();
                    // The vertical body uses the height of the text's glyph bounds, not the line
                    // height.
                    getPaint().getTextBounds(getText().toString(),0,getText().toString().length(), rect);
                    float      textHeight = rect.height();
                    int        drawPadding=getCompoundDrawablePadding();
                    int drawableHeight=topDrawable.getIntrinsicHeight();
                    float bodyHeight = textHeight + drawableHeight + drawPadding;
                    canvas.translate(0, (getHeight() - getPaddingTop() - getPaddingBottom()-bodyHeight) / 2);
                }

            }
        }
        super.onDraw(canvas);
    }
}
