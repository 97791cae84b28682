/*
 * Recharge screen that loads the list of recharge amounts, turns each into a selectable button,
 * lets the user pick a pay method (the WeChat row is hidden, so Alipay is used), and starts a
 * recharge order through PayOrderProcessor. Network and property callbacks do not touch views
 * themselves; they send Messages with what 1 to 4 to messageHandler, and handlerCallback builds
 * the buttons, stores refreshed coins and reports errors. Pay results are likewise posted to
 * messageHandler and mapped by code to toasts, status views or further order checks. isPaying and
 * checkRetryCount are shared by the click handler, the pay callback and scheduleOrderCheck, so a
 * new order waits until the current one ends and each order gets a bounded number of checks.
 */
package com.cyveto.coplay.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.pay.PayOrderProcessor;
import com.cyveto.coplay.pay.bean.PayProductItem;
import com.cyveto.coplay.pay.bean.RechargeMoney;
import com.cyveto.coplay.pay.property.PropertyCallback;
import com.cyveto.coplay.pay.property.PropertyFetcher;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 充值.
 */

public class ReChargeActivity extends BaseActivity implements View.OnClickListener,
        IHandlerMessage, PropertyCallback {



    private FlexboxLayout choiceMoneyLayout;
    private TextView needPayMoneyTv, orderTv;
    private RelativeLayout wechatPayMethodLayout,alipayPayMethodLayout;
    private ImageView wechatSelectIv,alipaySelectIv;
    /**
     * Package-visible so RechargeNetCallback can send to it; the list request, the property
     * callbacks and the pay callback all go through it.
     */
    Handler messageHandler;
    private TextView balanceTv;
    /**
     * Replaced wholesale by the list from message 2; each entry then carries its own button, which
     * selectMoney toggles.
     */
    private ArrayList<RechargeMoney> rechargeMoneyList = new ArrayList<>();
    /**
     * Null until the list arrives and its first entry is selected; an order tap is refused while
     * it is null.
     */
    private RechargeMoney selectedMoney;
    /**
     * Indexed by pay-method position: 0 is the WeChat icon, 1 the Alipay icon.
     */
    private ImageView[] selectIcons;
    /**
     * Set when an order is created and cleared by showError, cancellation or a finished status;
     * blocks a second order in the meantime.
     */
    private boolean isPaying = false;
    private PayOrderProcessor payTask;
    /**
     * Set by selectPayMethod to "weixin" or "alipay" and handed to PayOrderProcessor.
     */
    private String payType;
    /**
     * Checks left for the current order; reset to 3 for each order and counted down by
     * scheduleOrderCheck.
     */
    private int checkRetryCount;
    /**
     * Fetches the account property; results come back through onPropertyLoaded and
     * onPropertyError.
     */
    private PropertyFetcher rechargeChecker;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReChargeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        DisplayUtil.setStatusBarPadding(findViewById(R.id.recharge_title_bar));

        setErrorRootView(findViewById(R.id.errorView));

        choiceMoneyLayout= (FlexboxLayout) findViewById(R.id.choice_money_flexlayout);
        needPayMoneyTv = (TextView) findViewById(R.id.need_pay_money_tv);
        orderTv = (TextView) findViewById(R.id.order_tv);
        wechatPayMethodLayout = (RelativeLayout) findViewById(R.id.wechat_pay_mothed_layout);
        alipayPayMethodLayout = (RelativeLayout) findViewById(R.id.alipay_pay_mothed_layout);
        wechatSelectIv = (ImageView) findViewById(R.id.wechat_select_iv);
        alipaySelectIv = (ImageView) findViewById(R.id.alipay_select_iv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        FontUtils.applyDinFont(balanceTv);

        // 隐藏余额支付方式
        findViewById(R.id.balance_pay_mothed_total_layout).setVisibility(View.GONE);

        needPayMoneyTv.setVisibility(View.GONE);
        orderTv.setOnClickListener(this);
        wechatPayMethodLayout.setOnClickListener(this);
        alipayPayMethodLayout.setOnClickListener(this);

        wechatPayMethodLayout.setVisibility(View.GONE);
        StatisticsAgent.onEvent(this,"rechargepage");

        // Shows the locally stored balance at once; this needs no handler, so it can run before
        // messageHandler exists.
        updateBalance();

        // Must be created before the fetch and the list request below, because their callbacks
        // send messages to it.
        messageHandler = new WeakHandler<>(this);

        // selectIcons has to be filled before selectPayMethod, which indexes it; position 1 makes
        // Alipay the default.
        selectIcons = new ImageView[] {wechatSelectIv, alipaySelectIv};

        selectPayMethod(1);

        showLoading();

        rechargeChecker = new PropertyFetcher(this, this);
        //刷新账户
        rechargeChecker.fetch();

        // 获取充值金额列表
        HttpUrl url = HttpUrl.parse("https://pay-api.example/pay/v1/android/product2/content/list")
                .newBuilder()
                .build();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // The reply is parsed by RechargeNetCallback and comes back as message 2, or message 1 on
        // error.
        RequestUtils.enqueue(request, new RechargeNetCallback(this));
    }

    /**
     * Reads the stored coin string, parses it as a whole number of hundredths and shows it divided
     * by 100, so "1250" is shown as 12.5 through balance_show; an empty or unparsable value leaves
     * the balance at 0.
     */
    void updateBalance() {
        double coins = 0d;
        String coinsString = LoginHelper.getLoginValue("value_coins");
        if(!TextUtils.isEmpty(coinsString)){
            try {
                coins = Long.valueOf(coinsString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        coins = coins / 100;
        balanceTv.setText(getString(R.string.balance_show, coins));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.order_tv:
                // Taps while an order is in progress are ignored, so no second order is created.
                if (!isPaying) {
                    if (selectedMoney == null) {
                        showError(getString(R.string.money_empty));
                        return;
                    }
                    StatisticsAgent.onEventWithParam(this,"tryrecharge",String.valueOf(selectedMoney.getCoins()));
                    isPaying = true;

                    // Gives this order three checks in scheduleOrderCheck.
                    checkRetryCount = 3;

                    PayProductItem productItem = new PayProductItem();
                    productItem.setCoupon_id(0);
                    // The product id is narrowed to int; the order item uses no coupon and a
                    // quantity of one.
                    productItem.setProduct2_id((int) selectedMoney.getId());
                    productItem.setQuantity(1);
                    showTransparentLoading();
                    payTask = new PayOrderProcessor(this, productItem, payType, payCallback);
                    // Progress and results for this order arrive through payCallback.
                    payTask.createRechargeOrder();
                }
                break;

            case R.id.wechat_pay_mothed_layout:
                selectPayMethod(0);
                break;

            case R.id.alipay_pay_mothed_layout:
                selectPayMethod(1);
                break;
            default:
                break;
        }
    }

    /**
     * Counts checkRetryCount down and schedules the next payTask.checkOrder: starting from 3, the
     * first call checks at once, the second after 1000 ms, the third after 5000 ms, and a fourth
     * call (count -1) shows the failure tip and ends the order.
     */
    private void scheduleOrderCheck() {
        if (messageHandler == null) {
            showError(getString(R.string.recharge_check_failed_tips));
            return;
        }

        checkRetryCount--;
        if (checkRetryCount == 2) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payTask.checkOrder();
                }
            }, 0);
        } else if (checkRetryCount == 1) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payTask.checkOrder();
                }
            }, 2 * 500);
        } else if (checkRetryCount == 0) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payTask.checkOrder();
                }
            }, 5 * 1000);
        } else {
            showError(getString(R.string.recharge_check_failed_tips));
        }
    }

    /**
     * Ends the current attempt: clears the status views, resets isPaying so a new order can be
     * placed, and toasts msg, or the generic failure text when msg is empty.
     */
    private void showError(String msg) {
        clearStatusViews();
        isPaying = false;
        ToastUtil.showToast(ReChargeActivity.this,
                TextUtils.isEmpty(msg) ? getResources().getString(R.string.recharge_failed) : msg);
    }

    /**
     * Receives PayOrderProcessor results and posts each one to messageHandler, so the switch below
     * runs on that handler's looper.
     */
    PayOrderProcessor.PayResultCallback payCallback = new PayOrderProcessor.PayResultCallback() {
        @Override
        public void onPayResult(final int code, final Object data) {

            // Without a handler the result cannot be processed, so the attempt ends with the
            // generic error.
            if (messageHandler == null) {
                showError("");
                return;
            }

            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        case 3001: {
                            // 生成充值订单
                            clearStatusViews();
                        }
                        break;
                        case 3002: {
                            // 生成充值单号失败.
                            showError(getResources().getString(R.string.pay_create_order_fail));
                            break;
                        }
                        case 4001: {
                            // 请检查微信版本.
                            showError(getResources().getString(R.string.please_check_right_wechat_version));
                            break;
                        }
                        case 4002: {
                            // 调起支付参数错误...
                            showError(getResources().getString(R.string.pay_params_error));
                            break;
                        }
                        // Shows the transparent loading view again; isPaying stays set.
                        case 6000: {
                            showTransparentLoading();
                            break;
                        }
                        case 6003: {
                            // 调起支付被取消
                            isPaying = false;
                            ToastUtil.showToast(ReChargeActivity.this, getResources().getString(R.string.recharge_cancel));
                            break;
                        }
                        case 6002: {
                            showError("");
                            break;
                        }
                        // data must be a non-null String; anything else ends the attempt with the
                        // generic error.
                        case 5001: {
                            if (data != null && data instanceof String) {
                                String status = (String) data;
                                if ("finished".equals(status)) {
                                    isPaying = false;

                                    if(null != selectedMoney)
                                    StatisticsAgent.onEventWithParam(ReChargeActivity.this,"rechargesuss",String.valueOf(selectedMoney.getCoins()));

                                    ToastUtil.showToast(ReChargeActivity.this, getString(R.string.recharge_success));
                                    // Fetches the account again, so message 3 stores the new coins
                                    // and refreshes the balance.
                                    rechargeChecker.fetch();
                                } else if ("pending".equals(status) || "cancelled".equals(status)) {
                                    // Checks again while retries remain. Any other status string
                                    // shows the error.
                                    scheduleOrderCheck();
                                } else {
                                    showError("");
                                }
                            } else {
                                showError("");
                            }
                            break;
                        }
                        case 5002: {
                            // Also goes through the countdown, so it shares the same three checks
                            // with pending or cancelled statuses.
                            scheduleOrderCheck();
                            break;
                        }
                        case 5003: {
                            showError("");
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Clears every pay-method icon, then marks the one at position and sets payType; position must
     * be 0 or 1 because it indexes selectIcons directly.
     */
    private void selectPayMethod(int position) {
        for (int i = 0; i < selectIcons.length; i++) {
            selectIcons[i].setSelected(false);
        }
        if (position == 0) {
            payType = "weixin";
        } else if (position == 1) {
            payType = "alipay";
        }
        selectIcons[position].setSelected(true);
    }

    @Override
    public void handlerCallback(Message msg) {
        // what 1 and 2 come from RechargeNetCallback (list error, list loaded); 3 and 4 come from
        // onPropertyLoaded and onPropertyError.
        switch (msg.what) {
            case 1: {
                clearStatusViews();
                if (msg != null && msg.obj != null && msg.obj instanceof NetError) {
                    NetErrorHandler.handleError(this, (NetError) msg.obj);
                }
            }
            break;
            case 2: {
                Object object = msg.obj;
                clearStatusViews();
                if (object != null) {
                    // Replaces the list; an empty list returns here with no buttons, leaving
                    // selectedMoney null, so an order tap shows money_empty.
                    rechargeMoneyList = (ArrayList<RechargeMoney>) object;
                    if (rechargeMoneyList == null || rechargeMoneyList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < rechargeMoneyList.size(); i++) {
                        RechargeMoney rechargeMoney = rechargeMoneyList.get(i);
                        TextView choiceMoneyTv = new TextView(this);

                        // Each button is 86 by 34 dp with 20 dp left and top margins, converted to
                        // pixels for this display.
                        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(DisplayUtil.dpToPx(this, 86),
                                DisplayUtil.dpToPx(this, 34));
                        params.leftMargin = DisplayUtil.dpToPx(this, 20);
                        params.topMargin = DisplayUtil.dpToPx(this, 20);

                        choiceMoneyTv.setLayoutParams(params);
                        choiceMoneyTv.setBackgroundResource(R.drawable.selector_choice_money_bg);
                        choiceMoneyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        choiceMoneyTv.setTextColor(getResources().getColorStateList(R.color.selector_choice_money));
                        choiceMoneyTv.setGravity(Gravity.CENTER);
                        // The label is the coin value divided by 100 after a yuan sign, so 600
                        // coins shows ￥ followed by balance_show of 6.0.
                        choiceMoneyTv.setText("￥" + getString(R.string.balance_show, Double.valueOf(rechargeMoney.getCoins()) / 100));
                        choiceMoneyTv.setOnClickListener(new MoneyClickListener(this, rechargeMoney));
                        // Links the button to its entry so selectMoney can toggle its selected
                        // state.
                        rechargeMoneyList.get(i).setChoiceMoneyTv(choiceMoneyTv);
                        choiceMoneyLayout.addView(choiceMoneyTv);
                    }
                    // The first amount is preselected only after every button exists, because
                    // selectMoney touches each entry's button.
                    selectMoney(rechargeMoneyList.get(0));
                }
                break;
            }
            case 3: {
                clearStatusViews();
                if (msg.obj != null) {
                    AnchorPropertyItem item = (AnchorPropertyItem) msg.obj;
                    if (item == null) {
                        return;
                    }
                    // Stores the fetched coins and coupon under the keys updateBalance reads.
                    LoginHelper.saveLoginValue("value_coins", String.valueOf(item.getCoins()));
                    LoginHelper.saveLoginValue("value_coupon", String.valueOf(item.getCoupon()));
                    // Redraws the balance 200 ms later through PropertyRefreshTask.
                    messageHandler.postDelayed(new PropertyRefreshTask(this), 200L);
                }
                break;
            }
            case 4: {
                clearStatusViews();
                if (msg != null && msg.obj != null && msg.obj instanceof NetError) {
                    NetErrorHandler.handleError(this, (NetError) msg.obj);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the choice, shows the amount to pay as coins divided by 100 (3000 coins gives 30.0
     * in real_pay_money), deselects every listed button and selects the chosen one; every entry in
     * rechargeMoneyList must already have its button set, which message 2 does before calling
     * this.
     */
    void selectMoney(RechargeMoney rechargeMoney) {
        selectedMoney = rechargeMoney;
        double price = Double.valueOf(selectedMoney.getCoins()) / 100;
        needPayMoneyTv.setText(getString(R.string.real_pay_money, price));
        needPayMoneyTv.setVisibility(View.VISIBLE);
        for (int i = 0; i < rechargeMoneyList.size(); i++) {
            RechargeMoney money = rechargeMoneyList.get(i);
            money.getChoiceMoneyTv().setSelected(false);
        }
        rechargeMoney.getChoiceMoneyTv().setSelected(true);
    }

    @Override
    public final void onPropertyLoaded(AnchorPropertyItem property) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = property;
        messageHandler.sendMessage(msg);
    }

    @Override
    public final void onPropertyError(NetError error) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = error;
        messageHandler.sendMessage(msg);
    }
}
