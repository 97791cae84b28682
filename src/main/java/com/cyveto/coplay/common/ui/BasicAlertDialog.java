/*
 * Shows a centered confirm dialog with a message and two text buttons. The constructor inflates
 * alert_dialog_layout, looks up the three text views and fills them, falling back to the app's
 * cancel and confirm strings when a label is null or empty. show() sizes and animates the window
 * before displaying it, and onClick routes the two buttons.
 */
package com.cyveto.coplay.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyveto.coplay.R;

public class BasicAlertDialog extends Dialog implements View.OnClickListener {


    private Context context;
    private OnConfirmListener listener;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;
    private String confirmText, cancelText;
    private String message;


    /**
     * The content view is set before the findViewById calls because those calls look up views
     * inside that layout. The listener may be null, and onClick checks for it.
     */
    public BasicAlertDialog(@NonNull Context context, String message, String cancelText, String confirmText, OnConfirmListener listener) {
        super(context, R.style.ActionSheetRightDialogStyle);
        setContentView(R.layout.alert_dialog_layout);
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        messageView = (TextView) findViewById(R.id.message_tv);
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        messageView.setText(this.message);
        if (TextUtils.isEmpty(this.cancelText)) {
            cancelView.setText(this.context.getString(com.cyveto.coplay.R.string.cancel));
        } else {
            cancelView.setText(this.cancelText);
        }
        if (TextUtils.isEmpty(this.confirmText)) {
            confirmView.setText(this.context.getString(com.cyveto.coplay.R.string.confirm));
        } else {
            confirmView.setText(this.confirmText);
        }
    }

    @Override
    public void show() {
        // The window settings are applied on every show: full width, height fitted to the content,
        // centered, with the AnimRight animation. They are set before super.show() so the dialog
        // is first drawn with them.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimRight);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        super.show();
    }


    private void dismissIfShowing() {
        if (this != null && this.isShowing()) {
            this.dismiss();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                if (listener != null) {
                    dismissIfShowing();
                }
                break;
            // onConfirm runs before the dialog is dismissed, so the listener still sees the dialog
            // showing.
            case R.id.confirm_tv:
                if (null != listener) {
                    listener.onConfirm();
                    dismissIfShowing();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the confirm button only; the cancel button has no callback of its own.
     */
    public interface OnConfirmListener {
        public void onConfirm();
    }

}
