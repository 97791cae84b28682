/*
 * Sets up the action buttons and status text for an order row from its status string.
 * bindActionButtons shows up to three buttons (left, middle, right) for each known status and
 * styles them. It asks applyOvertimeStyle whether the after-sale window has passed, and wires
 * clicks through bindClickAction. bindClickAction maps the status and a button slot number to one
 * OrderActionCallback method. getStatusText maps the same statuses to a label string. Any status
 * the code does not know falls into a default branch in every method.
 */
package com.cyveto.coplay.order.utils;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.util.ToastUtil;

public final class OrderStatusUtils {

    /**
     * Handlers for the order actions; bindClickAction picks exactly one of them per click from the
     * status and button slot.
     */
    public interface OrderActionCallback {
        void onConfirmDone();
        void onCancelOrder();
        void onBuyAgain();
        void onAfterSale();
        void onComment();
        void onSendMessage();
    }

    /**
     * The slot numbers passed to bindClickAction are 1 for the left view, 2 for the middle and 3
     * for the right. A slot/status pair with no case in bindClickAction does nothing when clicked.
     */
    public static void bindActionButtons(final OrderItem item, final TextView tvLeft,
                                         final TextView tvMiddle, final TextView tvRight,
                                         OrderActionCallback callback) {
        final String status = item.getStatus();
        long updated_tm = item.getUpdated_tm();

        // All three views are made visible first, so a view hidden for one status is shown again
        // when the same views are bound to an order with another status.
        tvLeft.setVisibility(View.VISIBLE);
        tvMiddle.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        if (TextUtils.equals(status, "paid")) {        //未接单
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);

            tvMiddle.setText(App.getContext().getString(R.string.order_cacnel_bill));
            tvMiddle.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvMiddle.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            bindClickAction(status, tvMiddle, 2, callback);
        } else if (TextUtils.equals(status, "processed")) {    //服务中
            tvMiddle.setVisibility(View.GONE);

            tvLeft.setText(App.getContext().getString(R.string.order_sure_done));
            tvLeft.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ffd600));
            tvLeft.setBackgroundResource(R.drawable.order_rectangle_yellow_bg);
            bindClickAction(status, tvLeft, 1, callback);

            tvRight.setText(App.getContext().getString(R.string.order_cacnel_bill));
            tvRight.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvRight.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            bindClickAction(status, tvRight, 3, callback);
        } else if (TextUtils.equals(status, "closed")) {   //已取消
            tvMiddle.setVisibility(View.GONE);

            tvLeft.setText(App.getContext().getString(R.string.order_after_sale));
            tvLeft.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvLeft.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            // applyOvertimeStyle runs after the grey style is set, so its disabled colours replace
            // it. Once the window has passed, a click only shows the overtime toast. That listener
            // is attached even when callback is null.
            if (applyOvertimeStyle(tvLeft, updated_tm)) {
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToastResId(App.getContext(), R.string.after_sale_overtime);
                    }
                });
            } else {
                bindClickAction(status, tvLeft, 1, callback);
            }

            tvRight.setText(App.getContext().getString(R.string.order_one_more));
            tvRight.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ffd600));
            tvRight.setBackgroundResource(R.drawable.order_rectangle_yellow_bg);
            // Slot 3 under "closed" is dispatched to onBuyAgain, not onCancelOrder as it is under
            // "processed".
            bindClickAction(status, tvRight, 3, callback);
        } else if (TextUtils.equals(status, "finished")) {    //已完成
            tvLeft.setText(App.getContext().getString(R.string.order_after_sale));
            tvLeft.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvLeft.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            if (applyOvertimeStyle(tvLeft, updated_tm)) {
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToastResId(App.getContext(), R.string.after_sale_overtime);
                    }
                });
            } else {
                bindClickAction(status, tvLeft, 1, callback);
            }

            tvMiddle.setText(App.getContext().getString(R.string.order_one_more));
            tvMiddle.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ffd600));
            tvMiddle.setBackgroundResource(R.drawable.order_rectangle_yellow_bg);
            bindClickAction(status, tvMiddle, 2, callback);

            tvRight.setText(App.getContext().getString(R.string.order_go_comment));
            tvRight.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvRight.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            // The comment button on the right keeps its normal style whatever the age of the
            // order; only the left after-sale button checks the time limit.
            bindClickAction(status, tvRight, 3, callback);
        } else if (TextUtils.equals(status, "cancelling")) {    //取消申请
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);

            tvMiddle.setText(App.getContext().getString(R.string.order_send_msg));
            tvMiddle.setTextColor(ContextCompat.getColor(App.getContext(), R.color._999999));
            tvMiddle.setBackgroundResource(R.drawable.order_rectangle_gray_bg);
            bindClickAction(status, tvMiddle, 2, callback);
        } else {
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);

            tvMiddle.setText(App.getContext().getString(R.string.order_one_more));
            tvMiddle.setTextColor(ContextCompat.getColor(App.getContext(), R.color.ffd600));
            tvMiddle.setBackgroundResource(R.drawable.order_rectangle_yellow_bg);
            bindClickAction(status, tvMiddle, 2, callback);
        }
    }

    /**
     * The status is checked again inside onClick, so the same slot number means different actions
     * per status. For example, slot 3 is cancel under "processed", buy again under "closed" and
     * comment under "finished".
     */
    private static void bindClickAction(final String status, final TextView textView,
                                        final int action, final OrderActionCallback callback) {
        // With a null callback no listener is set at all, so any listener already on a reused view
        // stays in place.
        if (callback != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "paid", "cancelling" and unknown statuses the slot number is ignored,
                    // because each shows only the middle button.
                    if (TextUtils.equals(status, "paid")) {        //未接单
                        callback.onCancelOrder();
                    } else if (TextUtils.equals(status, "processed")) {    //服务中
                        switch (action) {
                            case 1:
                                callback.onConfirmDone();
                                break;
                            case 3:
                                callback.onCancelOrder();
                                break;
                        }
                    } else if (TextUtils.equals(status, "closed")) {   //已取消
                        switch (action) {
                            case 1:
                                callback.onAfterSale();
                                break;
                            case 3:
                                callback.onBuyAgain();
                                break;
                        }
                    } else if (TextUtils.equals(status, "finished")) {    //已完成
                        switch (action) {
                            case 1:
                                callback.onAfterSale();
                                break;
                            case 2:
                                callback.onBuyAgain();
                                break;
                            case 3:
                                callback.onComment();
                                break;
                        }
                    } else if (TextUtils.equals(status, "cancelling")) {   //取消申请
                        callback.onSendMessage();
                    } else {
                        callback.onBuyAgain();
                    }
                }
            });
        }
    }

    /**
     * "finished" and "closed" share one label; any other status, null included, falls through to
     * the last string.
     */
    public static String getStatusText(String status) {
        String statusText;
        if (TextUtils.equals(status, "finished")
                || TextUtils.equals(status, "closed")) {
            statusText = App.getContext().getString(R.string.order_finish);
        } else if (TextUtils.equals(status, "paid")) {
            statusText = App.getContext().getString(R.string.order_waiting);
        } else if (TextUtils.equals(status, "processed")) {
            statusText = App.getContext().getString(R.string.order_ongoing);
        } else if (TextUtils.equals(status, "cancelling")) {
            statusText = App.getContext().getString(R.string.order_wait_cancle);
        } else {
            statusText = App.getContext().getString(R.string.order_wait_cancled);
        }

        return statusText;
    }

    //评论/售后按钮置灰样式
    private static boolean applyOvertimeStyle(TextView textView, long timeMillis) {
        // Compares the stored time with the current time in seconds against 24*60*60 = 86400. For
        // example, a value 90000 seconds in the past gives 90000 > 86400, so the view is restyled
        // and true is returned. A value 3600 seconds in the past leaves the view unchanged and
        // returns false.
        boolean isOverTime = false;
        if(TimeUtils.currentTimeSeconds() - timeMillis > 24 * 60 * 60){
            isOverTime = true;
            textView.setBackgroundResource(R.drawable.order_rectangle_gray_enable_bg);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color._33ffffff));
        }
        return isOverTime;
    }

}
