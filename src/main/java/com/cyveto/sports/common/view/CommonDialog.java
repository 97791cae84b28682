package com.cyveto.sports.common.view;

import android.app.Dialog;
import android.content.Context;

import com.cyveto.sports.common.R;

/**
 * A dialog without a title or frame; callers give it its content and background.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }
}
