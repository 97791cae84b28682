/*
 * A TextWatcher that sets the EditText's text size by whether the field is empty, and passes the
 * current text to an optional listener on each change. It reads the text from the EditText it was
 * built with, not from the CharSequence it is given, so attach it to that same field.
 */
package com.cyveto.coplay.login.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

// 字号大小监听
public final class TextSizeWatcher implements TextWatcher {
    private EditText editText;
    private TextChangeListener listener;

    public TextSizeWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null editText skips both the resizing and the listener call.
        if (null != editText) {
            String enterText = editText.getText().toString();
            // Empty shows 18sp and any text shows 30sp. Typing the first character switches to
            // 30sp; deleting the last one goes back to 18sp.
            if (TextUtils.isEmpty(enterText)) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }

            if (null != listener) {
                listener.onTextUpdated(enterText);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) { }

    public interface TextChangeListener {
        void onTextUpdated(String text);
    }
}
