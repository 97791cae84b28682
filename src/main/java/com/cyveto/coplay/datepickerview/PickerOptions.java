/*
 * Holds the colours and on/off flags that TimePickerView.Builder fills in before build(); the
 * default colours are opaque ARGB values and every flag starts false.
 */
package com.cyveto.coplay.datepickerview;

/**
 * Settings shared by the picker builders.
 */
final class PickerOptions {
    int textColorCenter = 0xff333333;
    int textColorOut = 0xffaaaaaa;
    int dividerColor = 0xffd5d5d5;
    int submitColor = 0xff007aff;
    int cancelColor = 0xff007aff;
    boolean cyclic;
    boolean dividerVisible;
    boolean titleBarVisible;
    boolean centerLabel;
    boolean outSideCancelable;
}
