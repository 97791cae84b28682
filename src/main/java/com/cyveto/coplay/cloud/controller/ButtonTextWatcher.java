/*
 * Keeps the failure panel's commit button text color in step with the feedback input. After each
 * edit, an empty input gives semi-transparent white and any other input gives R.color.white.
 * showFailedLayout creates one per call and attaches it to the input.
 */
package com.cyveto.coplay.cloud.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.cyveto.coplay.cloud.R;

final class ButtonTextWatcher implements TextWatcher {
    private final BasePlayController controller;
    private final Button button;

    ButtonTextWatcher(BasePlayController controller, Button button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String nick = s.toString();
        // Whitespace-only input counts as non-empty here.
        if (nick.length() == 0) {
            button.setTextColor(0x80ffffff);
        } else {
            button.setTextColor(controller.context.getResources().getColor(R.color.white));
        }
    }
}
