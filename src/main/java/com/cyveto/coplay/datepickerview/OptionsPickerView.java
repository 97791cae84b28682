/*
 * A builder gathers the context, the listener and a PickerOptions; the constructor passes these to
 * the base sheet and adds one wheel with no label. setPicker fills the wheel with each item's
 * text, and setSelectOptions moves it. When submit is pressed, the wheel's current index goes to
 * the listener.
 */
package com.cyveto.coplay.datepickerview;

import android.content.Context;

import com.cyveto.coplay.datepickerview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of options; submit reports the chosen position.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1);
    }

    private OnOptionsSelectListener listener;
    private WheelView wheel;

    /**
     * The options are applied while the base sheet is built, so builder setters called after this
     * do not change this picker.
     */
    public OptionsPickerView(Builder builder) {
        super(builder.context, builder.options);
        listener = builder.listener;
        wheel = addWheel(null);
    }

    public final void setPicker(List<T> items) {
        List<String> texts = new ArrayList<>();
        // The list must not be null; a null item shows as the text "null" through String.valueOf.
        for (T item : items) {
            texts.add(String.valueOf(item));
        }
        wheel.setItems(texts);
    }

    public final void setSelectOptions(int option1) {
        wheel.setCurrentItem(option1);
    }

    public final WheelView getWheel() {
        return wheel;
    }

    @Override
    final void onSubmit() {
        // With no listener or no items, nothing is reported, but the base onClick still closes the
        // sheet.
        if (listener != null && wheel.getItemsCount() > 0) {
            listener.onOptionsSelect(wheel.getCurrentItem());
        }
    }

    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;
        /**
         * Each builder starts from its own fresh PickerOptions, so builders do not share settings.
         */
        private PickerOptions options = new PickerOptions();

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Shows the cancel/submit bar and lets a touch outside close the picker.
         */
        public Builder applyDefaults() {
            options.titleBarVisible = true;
            options.outSideCancelable = true;
            return this;
        }

        /**
         * Draws the divider lines around the centre row.
         */
        public Builder applyStyle() {
            options.dividerVisible = true;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            options.textColorCenter = color;
            return this;
        }

        public Builder setDividerColor(int color) {
            options.dividerColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            options.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            options.cancelColor = color;
            return this;
        }
    }
}
