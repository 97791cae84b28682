/*
 * Click listener that showFailedLayout attaches to the failure panel's commit button. It is built
 * with the controller, that call's error code, the feedback text view and the input layout, and on
 * click it reads the text of the controller's feedbackInput.
 */
package com.cyveto.coplay.cloud.controller;

import android.view.View;
import android.widget.TextView;

class FeedbackClickListener implements View.OnClickListener {
    private final BasePlayController controller;
    private final int reason;
    private final TextView feedbackText;
    private final View inputLayout;

    FeedbackClickListener(BasePlayController controller, int reason, TextView feedbackText, View inputLayout) {
        this.controller = controller;
        this.reason = reason;
        this.feedbackText = feedbackText;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View view) {
        // 读取输入的反馈内容，未作进一步处理
        controller.feedbackInput.getText().toString();
    }
}
