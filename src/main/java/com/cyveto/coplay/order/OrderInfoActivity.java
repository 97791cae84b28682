/*
 * Shows one order's details in one of two views chosen by the launch intent: the ordering user's
 * profile or the seller's profile. The money, type, quantity, id and creation time come from the
 * serialized OrderItem. When the seller is shown, the action buttons are bound through
 * OrderStatusUtils with this activity as the OrderActionCallback, whose methods handle cancel,
 * confirm, buy-again, after-sale, comment and messaging. Cancel and confirm post signed requests
 * whose callbacks send numbered messages to a WeakHandler, and handlerCallback then clears the
 * loading views and updates the local status and buttons. Clicks on the avatar, name and
 * evaluation views open the matching profile or comment screens.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.UserItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.bean.OrderBriefItem;
import com.cyveto.coplay.order.bean.OrderProductItem;
import com.cyveto.coplay.order.utils.OrderStatusUtils;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMConversationType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 订单详情页
 */

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener,
        OrderStatusUtils.OrderActionCallback,IHandlerMessage{

    private View titleBar;
    private ImageView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView leftButton;
    private TextView rightButton;
    private TextView middleButton;
    private TextView payMoneyView; //应付提成
    private TextView typeView; //服务玩法(类型)
    private TextView numberView; //服务数量
    private TextView idView; //订单编号
    private TextView timeView; //订单创建时间
    private TextView evaluateView;
    private ImageView evaluateArrow;
    private View myEvaluateView; //我的评价
    private View myEvaluateArrowView;

    private TextView couponMoneyView; //优惠金额
    private TextView paidMoneyView; //实付提成

    /**
     * Order read from the intent extra "item" in onCreate; its status is changed in place after a
     * successful cancel or confirm.
     */
    private OrderItem orderItem;
    /**
     * Read from the extra "way": start passes false and startWithParams passes true.
     */
    private boolean isUserView; //true-展示下单用户信息  false-展示卖家信息
    /**
     * WeakHandler built with this activity as its IHandlerMessage; the network callbacks post
     * result codes 10 to 13 to it.
     */
    private Handler handler;

    /**
     * Present only when the screen is launched through startWithParams; it is sent with the
     * message-button event only when non-empty.
     */
    private String umengParams;//统计参数

    /**
     * Opens the screen showing the seller's details and action buttons (way=false), with no
     * statistics parameter.
     */
    public static void start(Context context, OrderItem orderItem) {

        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("item", orderItem);
        intent.putExtra("way", false);
        context.startActivity(intent);
    }

    /**
     * Opens the screen showing the ordering user's details (way=true); params is kept as
     * umengParams for the message-click event.
     */
    public static void startWithParams(Context context, OrderItem orderItem,String params){

        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("item", orderItem);
        intent.putExtra("way", true);
        intent.putExtra("umengparams", params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        setErrorRootView(findViewById(R.id.root_layout));
        titleBar = findViewById(R.id.title_bar);
        DisplayUtil.setStatusBarPadding(titleBar);
        avatarView = (ImageView) findViewById(R.id.iv_image);
        nameView = (TextView) findViewById(R.id.tv_name);
        statusView = (TextView) findViewById(R.id.tv_order_state);
        leftButton = (TextView) findViewById(R.id.tv_left_btn);
        middleButton = (TextView)findViewById(R.id.tv_middle_btn);
        rightButton = (TextView) findViewById(R.id.tv_right_btn);
        payMoneyView = (TextView) findViewById(R.id.amount_pay_money);
        couponMoneyView = (TextView) findViewById(R.id.tv_coupon_money);
        paidMoneyView = (TextView) findViewById(R.id.amount_paid_money);
        typeView = (TextView) findViewById(R.id.order_type_content);
        numberView = (TextView) findViewById(R.id.order_number_content);
        idView = (TextView) findViewById(R.id.order_id_content);
        timeView = (TextView) findViewById(R.id.order_time_content);
        evaluateView = (TextView) findViewById(R.id.view_evaluate);
        evaluateArrow = (ImageView) findViewById(R.id.view_evaluate_arrow);
        myEvaluateView = findViewById(R.id.my_evaluate);
        myEvaluateArrowView = findViewById(R.id.my_evaluate_arrow);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        evaluateView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);

        // Created here so that onCancelOrder and onConfirmDone have a handler to post their
        // results to.
        handler = new WeakHandler<>(this);
        orderItem = (OrderItem) getIntent().getSerializableExtra("item");
        isUserView = getIntent().getBooleanExtra("way", false);
        umengParams = getIntent().getStringExtra("umengparams");

        // In the user view a statistics event is sent and the coupon, paid-amount and
        // my-evaluation rows are hidden, because those rows are filled only in the other view.
        if (isUserView) {
            StatisticsAgent.onEventWithParam(this,"ds_orderinfopage",getStatusCode());
            //隐藏优惠、实付及我的评价相关布局
            findViewById(R.id.iv_coupon_icon).setVisibility(View.GONE);
            findViewById(R.id.tv_coupon_title).setVisibility(View.GONE);
            findViewById(R.id.split_line).setVisibility(View.GONE);
            findViewById(R.id.amount_paid_title).setVisibility(View.GONE);
            findViewById(R.id.space_area2).setVisibility(View.GONE);
            findViewById(R.id.my_evaluate).setVisibility(View.GONE);
            findViewById(R.id.my_evaluate_arrow).setVisibility(View.GONE);
            findViewById(R.id.amount_paid_money).setVisibility(View.GONE);
        } else {

            String memStatus = orderItem.getStatus();
            boolean isEvaluate = TextUtils.equals(memStatus, "finished") //仅已完成、已关闭、取消中的订单显示评价入口
                    || TextUtils.equals(memStatus,"closed")
                    || TextUtils.equals(memStatus,"cancelling");
            if (!isEvaluate) {
                myEvaluateView.setVisibility(View.GONE);
                myEvaluateArrowView.setVisibility(View.GONE);
                findViewById(R.id.space_area3).setVisibility(View.GONE);
            }
            // The code from getStatusCode is the event parameter, so a "closed" order sends "4".
            StatisticsAgent.onEventWithParam(this,"orderinfopage",getStatusCode());
            findViewById(R.id.my_evaluate).setOnClickListener(this);
        }

        if (orderItem != null) {
            statusView.setText(OrderStatusUtils.getStatusText(orderItem.getStatus()));
            // Amounts are stored in hundredths: 1250 coins gives 1250 * 1.0 / 100 = 12.5, shown as
            // "¥ 12.5"; 1200 shows as "¥ 12.0" because the double is concatenated directly.
            payMoneyView.setText("¥ " + (orderItem.getTotal_coins() * 1.0 / 100));

            if (orderItem.getBrief() != null) {
                typeView.setText(orderItem.getBrief().getSkill());
            }
            // The quantity is concatenated with the unit string without a separator.
            numberView.setText(orderItem.getQuantity() + orderItem.getUnit());
            idView.setText(orderItem.getOrderId());
            // The creation time is in seconds; multiplying by 1000L converts it to milliseconds in
            // long arithmetic before formatting.
            timeView.setText(TimeUtils.formatTime(orderItem.getCreated_tm() * 1000L, "yyyy-MM-dd HH:mm"));

            if (!isUserView) { //展示卖家信息

                // OrderStatusUtils sets the three buttons for the current status, with this
                // activity passed as the OrderActionCallback.
                OrderStatusUtils.bindActionButtons(orderItem, leftButton, middleButton, rightButton, this);
                couponMoneyView.setText("¥ " + (orderItem.getCoupon_coins() * 1.0 / 100));
                paidMoneyView.setText("¥ " + (orderItem.getActual_coins() * 1.0 / 100));

                if (orderItem.getSeller() != null) {
                    ImageLoader.displayCroppedImage(avatarView, orderItem.getSeller().getAvatar(), R.drawable.icon_user_head_default);
                    nameView.setText(orderItem.getSeller().getName());
                }
            } else {

                if (orderItem.getUser() != null) {
                    ImageLoader.displayCroppedImage(avatarView, orderItem.getUser().getAvatar(), R.drawable.icon_user_head_default);
                    nameView.setText(orderItem.getUser().getName());
                }

                boolean isSaled = orderItem != null && ("finished".equals(orderItem.getStatus())
                    || "closed".equals(orderItem.getStatus())); //已完成和已关闭的订单可查看评价
                // Finished or closed orders put messaging on the left button and view-evaluation
                // on the right, with the middle button hidden; any other status leaves only the
                // middle button, labelled for messaging.
                if (isSaled) {
                    middleButton.setVisibility(View.GONE);
                    evaluateView.setVisibility(View.VISIBLE);
                    evaluateArrow.setVisibility(View.VISIBLE);
                    leftButton.setText(getString(R.string.order_send_msg));
                    rightButton.setText(getString(R.string.order_view_evaluate));
                }else {
                    evaluateView.setVisibility(View.GONE);
                    evaluateArrow.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    middleButton.setText(getString(R.string.order_send_msg));
                }
            }
        }
    }

    /**
     * Maps the order status to the numeric string used as the statistics parameter: paid 1,
     * processed 2, cancelling 3, closed 4, finished 5. Any other status, or null, yields an empty
     * string.
     */
    private String getStatusCode(){

        String value = orderItem.getStatus();
        String orderstatus = "";
        if (TextUtils.equals(value, "finished")) {
            orderstatus = "5";
        }
        else if (TextUtils.equals(value, "closed")) {
            orderstatus = "4";
        }
        else if (TextUtils.equals(value, "paid")) {
            orderstatus = "1";
        }
        else if (TextUtils.equals(value, "processed")) {
            orderstatus = "2";
        }
        else if (TextUtils.equals(value, "cancelling")) {
            orderstatus = "3";
        }

        return orderstatus;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts a cancel request with the order id, the stored user token and the current time in
     * seconds. Success sends message 10, and failure sends 11 carrying the NetError; both are
     * handled in handlerCallback.
     */
    @Override
    public final void onCancelOrder() {

        // Loading stays visible until handlerCallback calls clearStatusViews for either outcome.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", orderItem.getOrderId());
        params.put("token",LoginHelper.getLoginValue("user_token"));
        params.put("t",TimeUtils.currentTimeSeconds());

        RequestBody body = RequestUtils.buildSignedBody(this, params);
        RequestUtils.enqueue(new Request.Builder().url("https://api.example/pay/v1/android/purchase/order/cancel")
                        .post(body)
                        .build(),
                new DefaultCallback() {
                    @Override
                    public final BaseNet parseResponse(String value) throws Exception {
                        // Only the common BaseNet envelope is parsed; the success path does not
                        // read its data.
                        return new Gson().fromJson(value,new TypeToken<BaseNet>() {}.getType());
                    }

                    @Override
                    public final void onError(NetError error) {

                        Message message = Message.obtain();
                        message.what = 11;
                        message.obj = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public final void onSuccess(Object data) {

                        handler.sendEmptyMessage(10);
                    }
                });
    }

    /**
     * Uses the same request shape as onCancelOrder against the confirm endpoint; results arrive as
     * message 12 on success and 13 on failure.
     */
    @Override
    public final void onConfirmDone() {

        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", orderItem.getOrderId());
        params.put("token",LoginHelper.getLoginValue("user_token"));
        params.put("t",TimeUtils.currentTimeSeconds());

        RequestBody body = RequestUtils.buildSignedBody(this, params);
        RequestUtils.enqueue(new Request.Builder().url("https://api.example/pay/v1/android/purchase/order/confirm")
                        .post(body)
                        .build(),
                new DefaultCallback() {
                    @Override
                    public final BaseNet parseResponse(String value) throws Exception {
                        return new Gson().fromJson(value,new TypeToken<BaseNet>() {}.getType());
                    }

                    @Override
                    public final void onError(NetError error) {

                        Message message = Message.obtain();
                        message.what = 13;
                        message.obj = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public final void onSuccess(Object data) {

                        handler.sendEmptyMessage(12);
                    }
                });
    }

    /**
     * Copies the order's quantity, unit, seller, brief and product data into a new PayParamsItem
     * and opens PlaceOrderActivity with it; each section is skipped when its part of the order is
     * null.
     */
    @Override
    public final void onBuyAgain() {

        //再次下单（构造支付参数）
        PayParamsItem params = new PayParamsItem();
        params.setNum(orderItem.getQuantity());
        params.setUnit(orderItem.getUnit());
        if (orderItem.getSeller() != null) {
            UserItem userItem = orderItem.getSeller();
            params.setImageUrl(userItem.getAvatar());
            params.setAnchorId(userItem.getId());
            params.setName(userItem.getName());
        }

        if (orderItem.getBrief() != null) {
            OrderBriefItem briefItem = orderItem.getBrief();
            params.setArea(briefItem.getPartition());
            // The skill text is the skill and option names joined directly, so "A" and "B" give
            // "AB".
            params.setSkill(briefItem.getSkill() + briefItem.getOption());
            params.setNickname(briefItem.getName());
        }

        if (orderItem.getProduct() != null) {
            OrderProductItem productItem = orderItem.getProduct();
            // The numeric ids are passed on as strings.
            params.setSkillOptionId(String.valueOf(productItem.getSkillOptionId()));
            params.setSkillPartitionId(String.valueOf(productItem.getSkillPartitionId()));
        }

        PlaceOrderActivity.start(this, params);
        StatisticsAgent.onEvent(this, "recurorder_click");
    }

    /**
     * Opens a web page for after-sale service, passing the order id as the id query parameter and
     * the after-sale string as the title.
     */
    @Override
    public final void onAfterSale() {

        //售后（使用H5）
        String url = "https://api.example/api/v1/android/h5?type=after_sale&id=" + orderItem.getOrderId();
        WebActivity.start(this,new WebViewItem(url,getString(R.string.order_after_sale)));
    }


    @Override
    public final void onComment() {

        CommentActivity.launch(this,orderItem);
        StatisticsAgent.onEvent(this,"listappraise_click");
    }

    /**
     * Opens a one-to-one chat with the ordering user in the user view, and with the seller
     * otherwise, using that person's id as a string; nothing happens when that person is null.
     */
    @Override
    public final void onSendMessage() {

        if (isUserView) { //私信下单用户
            if (orderItem.getUser() != null) {
                ChatActivity.start(this, String.valueOf(orderItem.getUser().getId()), TIMConversationType.C2C);
            }
        } else { //私信卖家
            if (orderItem.getSeller() != null) {
                ChatActivity.start(this, String.valueOf(orderItem.getSeller().getId()), TIMConversationType.C2C);
            }
        }
    }


    /**
     * Handles the result codes posted by the network callbacks; each result case first clears the
     * loading view.
     */
    @Override
    public void handlerCallback(Message message) {

        switch (message.what) {
            case 10: //取消订单成功

                clearStatusViews();
                // For a processed order only a toast is shown and the status is left unchanged, so
                // the buttons are not rebound. Other statuses become refunded_by_user locally, and
                // the status text and buttons are refreshed without reloading the order.
                if (TextUtils.equals(orderItem.getStatus(), "processed")) {
                    ToastUtil.showToast(this, getString(R.string.send_cancel_order_succ));
                } else {
                    ToastUtil.showToast(this, getString(R.string.cancel_order_succ));
                    orderItem.setStatus("refunded_by_user");
                    statusView.setText(OrderStatusUtils.getStatusText(orderItem.getStatus()));
                    OrderStatusUtils.bindActionButtons(orderItem, leftButton, middleButton, rightButton, this);
                }
                break;

            case 11: //取消订单失败

                clearStatusViews();
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;

            case 12: //确认完成订单结果
                clearStatusViews();
                ToastUtil.showToast(this, getString(R.string.confirm_order_succ));
                // The local status becomes finished, so the status text and buttons match without
                // a new request.
                orderItem.setStatus("finished");
                statusView.setText(OrderStatusUtils.getStatusText(orderItem.getStatus()));
                OrderStatusUtils.bindActionButtons(orderItem, leftButton, middleButton, rightButton, this);
                break;

            case 13: //确认完成失败

                clearStatusViews();
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.my_evaluate:
                StatisticsAgent.onEvent(this,"infoappraise_click");
                CommentActivity.launch(this,orderItem);
            break;

            case R.id.iv_image:
            case R.id.tv_name:
                // Opens the profile of whichever person this view shows.
                UserItem user = isUserView ? orderItem.getUser() : orderItem.getSeller();
                if (user != null) {
                    AnchorDetailActivity.start(this,user.getId());
                }

            break;

            // This case acts only in the user view; otherwise a click on it does nothing here.
            case R.id.tv_right_btn:

                if (isUserView) { //【查看评价】

                    ReplyCommentActivity.start(this, orderItem);
                    StatisticsAgent.onEvent(this,"ds_myassessment_click");
                }
            break;

            // In the user view both the left and middle buttons mean send message, and the
            // statistics event fires only when umengParams was supplied.
            case R.id.tv_left_btn:
            case R.id.tv_middle_btn:
                if (isUserView) { //【私信】
                    if (!TextUtils.isEmpty(umengParams)){
                        StatisticsAgent.onEventWithParam(this,"ds_sentchat_click",umengParams);
                    }
                    onSendMessage();
                }
            break;

            // The evaluation link opens the same reply-comment screen as the right button does in
            // the user view.
            case R.id.view_evaluate:
                StatisticsAgent.onEvent(this,"ds_myassessment_click");
                ReplyCommentActivity.start(this, orderItem);
            break;

            default:
            break;
        }
    }
}
