/*
 * Shows a date picker as three wheels (year 1900 to 2100, month, day) and passes the chosen day to
 * OnTimeSelectListener when onSubmit runs. A change of year or month, whether dragged or made
 * through setDate, rebuilds the day wheel through updateDays so it matches that month's length.
 * Wheel indexes map to dates by offsets: year index plus 1900, month index as Calendar.MONTH, day
 * index plus 1. The Builder collects the context, listener, options, labels and start date, then
 * passes itself to the private constructor.
 */
package com.cyveto.coplay.datepickerview;

import android.content.Context;

import com.cyveto.coplay.datepickerview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Year, month and day wheels; submit reports the chosen date at midnight. The day wheel follows
 * the length of the chosen month.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Year wheel index i stands for START_YEAR + i, so the 201 items run from 1900 to 2100;
     * setDate and getDate both convert through this offset.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private OnTimeSelectListener listener;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.options);
        listener = builder.listener;
        String[] labels = builder.labels;
        // Labels exist only after Builder.setLabel has been called; entries 0, 1 and 2 then name
        // the year, month and day wheels.
        yearWheel = addWheel(labels == null ? null : labels[0]);
        monthWheel = addWheel(labels == null ? null : labels[1]);
        dayWheel = addWheel(labels == null ? null : labels[2]);
        yearWheel.setItems(numbers(START_YEAR, END_YEAR));
        // Month indexes run 0 to 11 while the items show 1 to 12, so an index is used directly as
        // Calendar.MONTH.
        monthWheel.setItems(numbers(1, 12));
        // One listener serves both wheels, because a new month or a new year (February in a leap
        // year) can change the number of days.
        WheelView.OnItemSelectedListener dayUpdater = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        yearWheel.setOnItemSelectedListener(dayUpdater);
        monthWheel.setOnItemSelectedListener(dayUpdater);
        // Without a builder date the wheels start at today.
        setDate(builder.date == null ? Calendar.getInstance() : builder.date);
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Rebuilds the day list to the length of the selected month and keeps the selected day where
     * it still exists. Example: year index 100 (2000) and month index 1 (February) give 29 days,
     * so a day index of 30 becomes 28, the 29th.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int day = dayWheel.getCurrentItem();
        dayWheel.setItems(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        dayWheel.setCurrentItem(Math.min(day, dayWheel.getItemsCount() - 1));
    }

    /**
     * Year and month go first so that updateDays builds the day list for the target month before
     * the day is set. Setting the day earlier could put day 31 against a 28-item list, where
     * setCurrentItem falls back to index 0. setCurrentItem fires no listener, hence the explicit
     * updateDays call. A year outside 1900 to 2100 gives an out-of-range index, which selects
     * 1900.
     */
    public final void setDate(Calendar date) {
        yearWheel.setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        monthWheel.setCurrentItem(date.get(Calendar.MONTH));
        updateDays();
        dayWheel.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * clear() zeroes the time fields, so the result is midnight of the chosen day in the default
     * time zone.
     */
    public final Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
                dayWheel.getCurrentItem() + 1);
        return calendar.getTime();
    }

    /**
     * Does nothing when the builder was given a null listener.
     */
    @Override
    final void onSubmit() {
        if (listener != null) {
            listener.onTimeSelect(getDate());
        }
    }

    public static class Builder {
        private Context context;
        private OnTimeSelectListener listener;
        /**
         * This object is handed to the picker in build(), so colours and flags must be set before
         * build() is called.
         */
        private PickerOptions options = new PickerOptions();
        private String[] labels;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Only YEAR_MONTH_DAY exists, so the type picks the three date wheels.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setCyclic() {
            options.cyclic = true;
            return this;
        }

        public Builder setDividerVisible() {
            options.dividerVisible = true;
            return this;
        }

        public Builder setTitleBarVisible() {
            options.titleBarVisible = true;
            return this;
        }

        /**
         * Draws each wheel's label only after its centre item.
         */
        public Builder setCenterLabel() {
            options.centerLabel = true;
            return this;
        }

        public Builder setOutSideCancelable() {
            options.outSideCancelable = true;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            options.textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            options.textColorOut = color;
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

        /**
         * Labels for year, month, day, hours, minutes and seconds; the date wheels use the first
         * three.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day};
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
