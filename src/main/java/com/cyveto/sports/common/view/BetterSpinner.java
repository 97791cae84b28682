/*
 * Turns a text view into a dropdown picker: it draws an optional arrow drawable at its right edge
 * and, on click, opens a modal list popup anchored to itself. Entries come from the entries
 * attribute or from setEntries, and a new adapter is built from them on every click, so changed
 * entries appear at the next opening. Picking a row writes its text into the view, stores its
 * index for getSelectPosition and closes the popup. The popup itself is built once, on the first
 * click.
 */
package com.cyveto.sports.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyveto.sports.common.R;
import com.cyveto.sports.common.util.LogUtils;

public class BetterSpinner extends AppCompatTextView implements View.OnClickListener {

    private SpinnerPopup popup;
    private CharSequence[] entries;

    private Paint paint;

    private int arrowSpace;
    private Drawable arrowDrawable;

    private int selectPosition;

    /**
     * Skips init, so a view made this way has no entries, no arrow and no click listener.
     */
    public BetterSpinner(Context context) {
        super(context);
    }

    public BetterSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BetterSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads entries, arrow and arrow_space (default 0 px) from the BetterSpinner styleable, then
     * registers itself as click listener so that onClick drives the popup.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BetterSpinner);
        entries = array.getTextArray(R.styleable.BetterSpinner_entries);
        arrowDrawable = array.getDrawable(R.styleable.BetterSpinner_arrow);
        arrowSpace = array.getDimensionPixelSize(R.styleable.BetterSpinner_arrow_space, 0);
        array.recycle();
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = 0;
        int width = 0;
        // Bounds use the drawable's intrinsic size. When either intrinsic dimension is 0 or
        // negative, the bounds fall back to the view's own width by height.
        if (arrowDrawable != null) {
            height = arrowDrawable.getIntrinsicHeight();
            width = arrowDrawable.getIntrinsicWidth();
            int textHeight = getWidth();
            int textWidth = getHeight();
            LogUtils.info("zry", "updateDrawable  intrinsicHeight: " + height);
            LogUtils.info("zry", "updateDrawable  intrinsicWidth: " + width);
            if (height > 0 && width > 0) {
                arrowDrawable.setBounds(0, 0, width, height);
            } else {
                arrowDrawable.setBounds(0, 0, textHeight, textWidth);
            }
        }
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowDrawable != null) {
            Rect bound = arrowDrawable.getBounds();
            int tran = canvas.getSaveCount();
            canvas.save();
            // Places the arrow flush right, inset by arrowSpace, and centres it vertically. For a
            // 200x48 view, a 24x24 arrow and arrowSpace 8, the origin is (168, 12). restoreToCount
            // undoes the translate, so later drawing is not shifted.
            canvas.translate(getWidth() - bound.width() - arrowSpace, (getHeight() - bound.height()) / 2);
            arrowDrawable.draw(canvas);
            canvas.restoreToCount(tran);
        }
    }

    @Override
    public void onClick(View v) {
        // The visible rect is read only on the first click, so a later resize does not change the
        // popup's width or offset.
        if (popup == null) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            popup = new SpinnerPopup(getContext(), rect);
        }

        // With null entries the popup keeps its previous adapter, or has none on the first click.
        if (entries != null) {
            ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.item_better_spinner, entries);
            popup.setAdapter(adapter);
        }
        popup.show();
    }

    /**
     * 供外部获取选择位置
     * */
    public int getSelectPosition() {
        // Stays 0 until a row is picked and is not reset by setEntries.
        return selectPosition;
    }

    private final class SpinnerPopup extends ListPopupWindow {

        /**
         * Kept so the item click callback can read the picked row's text back from it.
         */
        private ListAdapter adapter;

        public SpinnerPopup(@NonNull Context context, Rect rect) {
            super(context);
            setAnchorView(BetterSpinner.this);
            setModal(true);
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectPosition = position;
                    // Concatenating with "" turns the item into its string form, so a null item
                    // shows as "null".
                    setText(adapter.getItem(position) + "");
                    dismiss();
                }
            });
            setContentWidth(rect.width());
            setHorizontalOffset(rect.left);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
            this.adapter = adapter;
        }

        @Override
        public void show() {
            boolean wasShowing = isShowing();
            setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

            super.show();
            // The list view exists only after super.show has built it, so single choice mode is
            // set afterward. On a first opening, show then runs once more with that list in place.
            final ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            if (!wasShowing) {
                super.show();
            }
        }
    }


}
