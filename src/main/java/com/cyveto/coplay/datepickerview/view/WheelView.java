/*
 * Draws a list of strings as a vertical wheel five rows tall, with the selected row in the middle
 * between two divider lines. A drag only shifts the drawing by offset. On release the offset is
 * turned into whole rows, and scrollBy moves currentItem and reports it. A selection made from
 * code through setCurrentItem is not reported. In cyclic mode indexes wrap around the list;
 * otherwise they stop at the ends.
 */
package com.cyveto.coplay.datepickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The centre row is the selected one; dragging moves the items and
 * lifting the finger snaps to the nearest row and reports it.
 */
public class WheelView extends View {

    public enum DividerType {
        FILL, NONE
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Number of rows visible at once; onMeasure makes the view this many item heights tall,
     * ignoring the parent's height spec.
     */
    private static final int VISIBLE_COUNT = 5;

    private List<String> items = new ArrayList<>();
    private int currentItem;
    private boolean cyclic;
    private String label;
    private boolean centerLabel;
    private int textColorCenter = 0xff333333;
    private int textColorOut = 0xffaaaaaa;
    private int dividerColor = 0xffd5d5d5;
    private DividerType dividerType = DividerType.FILL;
    private OnItemSelectedListener listener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    private float downY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        // Row height is 2.4 text sizes. For example, 18sp at a scale of 2 is 36px, giving rows of
        // 86px (86.4 truncated).
        itemHeight = (int) (paint.getTextSize() * 2.4f);
    }

    public final void setItems(List<String> items) {
        // A null list becomes an empty one. A non-null list is kept, not copied, and a selection
        // past its end moves to the last item, or to 0 when the list is empty.
        this.items = items == null ? new ArrayList<String>() : items;
        if (currentItem >= this.items.size()) {
            currentItem = Math.max(0, this.items.size() - 1);
        }
        invalidate();
    }

    public final int getItemsCount() {
        return items.size();
    }

    /**
     * Any out-of-range index, including every index on an empty list, selects 0; any drag offset
     * is discarded.
     */
    public final void setCurrentItem(int index) {
        if (index >= 0 && index < items.size()) {
            currentItem = index;
        } else {
            currentItem = 0;
        }
        offset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * With true the label is drawn only after the centre item.
     */
    public final void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    public final void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public final void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public final void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public final void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the selection by steps rows (wrapping when cyclic) and reports the new row.
     */
    public final void scrollBy(int steps) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        int index = currentItem + steps;
        if (cyclic) {
            // The double modulo keeps the result in 0..size-1 for negative sums. With size 12,
            // current 0 and steps -2: -2 % 12 = -2, then (-2 + 12) % 12 = 10. Going forward,
            // current 10 plus 3 gives 1.
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        currentItem = index;
        offset = 0;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(currentItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, itemHeight * VISIBLE_COUNT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Stops parent views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when dragging down; until release it only shifts the drawing.
                offset = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down shows earlier items, hence the minus sign. Example: an offset of
                // 130 with rows of 86 gives round(-1.51) = -2, two rows back. A drag of less than
                // half a row rounds to 0 and snaps back.
                int steps = Math.round(-offset / itemHeight);
                offset = 0;
                if (steps != 0) {
                    scrollBy(steps);
                } else {
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The lines sit half a row above and below the centre, framing the selected row; they are
        // drawn even when the list is empty.
        if (dividerType == DividerType.FILL) {
            paint.setColor(dividerColor);
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        if (size == 0) {
            return;
        }
        int half = VISIBLE_COUNT / 2 + 1;
        // shift is the number of whole rows dragged (truncated toward zero) and rest is the pixel
        // remainder. Example: offset 130 with rows of 86 gives shift 1 and rest 44, so item
        // currentItem-1 is drawn 44px below the centre. half is 3, so seven rows are drawn: five
        // visible ones plus one at each edge.
        int shift = (int) (offset / itemHeight);
        float rest = offset - shift * itemHeight;
        for (int i = -half; i <= half; i++) {
            int index = currentItem - shift + i;
            if (cyclic) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            // Only a row within half a row of the centre gets the centre colour and, when
            // centerLabel is set, the label.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            String text = items.get(index);
            if (label != null && (!centerLabel || center)) {
                text += label;
            }
            paint.setColor(center ? textColorCenter : textColorOut);
            // ascent is negative, so subtracting half of descent+ascent puts the text's vertical
            // middle on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
