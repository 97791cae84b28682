/*
 * Reuses one Toast per helper instance. The first show builds it around the given view; later
 * calls only change the text and show it again, centred.
 */
package com.cyveto.coplay.login.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.coplay.R;

public final class ToastHelper {
    private Toast toast;
    private TextView messageView;

    public final void show(Context context, CharSequence message, View view) {
        // On later calls the view argument is ignored, so passing a different layout then has no
        // effect.
        if (null == toast) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            messageView = (TextView) view.findViewById(R.id.show_msg);
            messageView.setText(message);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            messageView.setText(message);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
