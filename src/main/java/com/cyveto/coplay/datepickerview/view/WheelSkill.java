/*
 * Builds a row of three wheels inside a caller-given LinearLayout and forwards each wheel's
 * selection, tagged with the wheel it came from. Calls must come in order: init() creates and adds
 * the wheels, and only then can initWheelViews() and the styling and item setters act on them,
 * since the wheel array is null before init(). Wheels are addressed by the ordinal of WheelType,
 * so the enum order is their left-to-right order.
 */
package com.cyveto.coplay.datepickerview.view;

import android.widget.LinearLayout;

import java.util.List;

/**
 * Three wheels side by side in the given layout: skill, option and count. Each wheel reports its
 * own selection with its type.
 */
public class WheelSkill {

    public enum WheelType {
        SKILL, OPTION, COUNT
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelType wheelType, int position);
    }

    private LinearLayout layout;
    private WheelView[] wheels;
    /**
     * Only stored by setDividerType; applyDividerType pushes it to the wheels.
     */
    private WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    private OnItemSelectedListener listener;

    public WheelSkill(LinearLayout layout) {
        this.layout = layout;
    }

    /**
     * Adds the three wheels to the layout, each taking an equal share of its width.
     */
    public final void init() {
        layout.setOrientation(LinearLayout.HORIZONTAL);
        wheels = new WheelView[WheelType.values().length];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(layout.getContext());
            // A width of 0 with weight 1 gives each wheel an equal third of the row's width.
            layout.addView(wheels[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Makes the wheels non-cyclic and routes their selections to the listener.
     */
    public final void initWheelViews() {
        for (final WheelType type : WheelType.values()) {
            WheelView wheel = wheels[type.ordinal()];
            wheel.setCyclic(false);
            // The listener field is read on each selection, so setOnItemSelectedListener works
            // whether it is called before or after this method.
            wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (listener != null) {
                        listener.onItemSelected(type, index);
                    }
                }
            });
        }
    }

    public final void setBackgroundColor(int color) {
        layout.setBackgroundColor(color);
    }

    public final void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
    }

    public final void applyDividerType() {
        for (WheelView wheel : wheels) {
            wheel.setDividerType(dividerType);
        }
    }

    public final void setTextColorOut(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorOut(color);
        }
    }

    public final void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorCenter(color);
        }
    }

    public final void setCenterLabel(boolean centerLabel) {
        for (WheelView wheel : wheels) {
            wheel.setCenterLabel(centerLabel);
        }
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A position outside the new list selects the first item; neither this method nor resetWheel
     * notifies the listener.
     */
    public final void setItems(WheelType type, List<String> items, int position) {
        WheelView wheel = wheels[type.ordinal()];
        wheel.setItems(items);
        wheel.setCurrentItem(position);
    }

    public final void resetWheel(WheelType type) {
        wheels[type.ordinal()].setCurrentItem(0);
    }

    public final WheelView getWheel(WheelType type) {
        return wheels[type.ordinal()];
    }
}
