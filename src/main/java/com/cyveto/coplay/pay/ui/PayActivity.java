/*
 * Checkout screen that prices an order for the player described by the PayParamsItem extra, lets
 * the user pick a payment method and a coupon, and drives payment through PayOrderProcessor.
 * onCreate loads the product price and the user's coins and coupon count, and the network replies
 * reach handlerCallback as messages 1, 2 and 3. The order button either creates a purchase order
 * straight from balance, or first creates a recharge order that is checked and, once finished,
 * followed by a purchase order. PayOrderProcessor reports integer codes to callback, which posts
 * them to the handler. paying, checkRetries and payAmount carry state between these steps.
 */
package com.cyveto.coplay.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.callback.NetCallbacks.BoolHolder;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.MyOrderActivity;
import com.cyveto.coplay.pay.PayOrderProcessor;
import com.cyveto.coplay.pay.bean.PayFinishEvent;
import com.cyveto.coplay.pay.bean.PayNeedProductItem;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.bean.PayProductItem;
import com.cyveto.coplay.pay.property.PropertyCallback;
import com.cyveto.coplay.pay.property.PropertyFetcher;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.Callback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.glide.ImageLoader;
import com.dorvilin.statistics.StatisticsAgent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements View.OnClickListener, PropertyCallback, IHandlerMessage {
    private ImageView alipaySelect;
    private RelativeLayout balanceLayout;
    private ImageView balanceSelect;
    /**
     * Set to 3 on each order tap. retryPayCheck decrements it before scheduling, so 2, 1 and 0
     * schedule checks and any lower value shows the check-failed toast.
     */
    private int checkRetries;
    private TextView couponDiscount;
    private CouponItem.Coupon coupon;
    private RelativeLayout couponLayout;
    private TextView area;
    private ImageView headImage;
    /**
     * One of "weixin", "alipay" or "acount", assigned only by selectPayMethod. onCreate selects
     * "alipay" before anything reads it.
     */
    private String payMethod;
    private TextView needPayMoney;
    private TextView num;
    private TextView originPayMoney;
    private TextView playerName;
    private RelativeLayout alipayLayout;
    private TextView orderButton;
    private TextView skill;
    private RelativeLayout wechatLayout;
    private ImageView wechatSelect;
    /**
     * originMoney is the undiscounted total, coins / 100 × quantity, set when the product loads.
     * payAmount is the total after a coupon, and balance payments compare it with the stored
     * coins.
     */
    private double originMoney, payAmount;
    Handler handler;
    /**
     * Blocks a second order while one is running. It is set true when an order starts and reset by
     * showPayError and by codes 6003 and 8000.
     */
    private boolean paying = false;
    private PayNeedProductItem product;
    private PayOrderProcessor payment;
    private PayParamsItem params;
    /**
     * Index order matches selectPayMethod: 0 is weixin, 1 alipay, 2 acount.
     */
    private ImageView[] payMethodIcons;
    private PropertyFetcher propertyFetcher;
    /**
     * Receives the result codes of each PayOrderProcessor created here, and both creation sites
     * pass this callback. Handling goes through handler.post so views are touched on the handler's
     * thread. Before onCreate creates the handler, any code is treated as a failure.
     */
    PayOrderProcessor.PayResultCallback callback = new PayOrderProcessor.PayResultCallback() {
        @Override
        public final void onPayResult(final int i, final Object obj) {
            if (handler == null) {
                showPayError("");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // 3002, 4001, 4002 and 7002 each show a specific string. 5003, 6002, and
                        // any 5001 or 8001 without usable detail show the generic failure. Codes
                        // not listed are ignored.
                        switch (i) {
                            case 3001:
                                PayActivity.this.clearStatusViews();
                                return;
                            case 3002:
                                PayActivity.this.showPayError(PayActivity.this.getResources().getString(R.string.pay_create_order_fail));
                                return;
                            case 4001:
                                PayActivity.this.showPayError(PayActivity.this.getResources().getString(R.string.please_check_right_wechat_version));
                                return;
                            case 4002:
                                PayActivity.this.showPayError(PayActivity.this.getResources().getString(R.string.pay_params_error));
                                return;
                            // 5001 carries the order status string. "finished" creates the
                            // purchase order with the same product, coupon, quantity and nickname.
                            // "pending" or "cancelled" schedules another check. Any other string
                            // shows the payment error.
                            case 5001:
                                if (obj == null || !(obj instanceof String)) {
                                    PayActivity.this.showPayError("");
                                } else {
                                    String status = (String) obj;
                                    if ("finished".equals(status)) {
                                        PayProductItem item = new PayProductItem();
                                        item.setCoupon_id(getCouponId());
                                        item.setProduct_id((int) PayActivity.this.product.getId());
                                        item.setQuantity(params.getNum());
                                        item.setNickname(params.getNickname());
                                        // A new processor replaces payment with the same payMethod
                                        // and callback. The purchase order's codes therefore
                                        // return to this switch, and later checkOrder calls use
                                        // this processor.
                                        payment = new PayOrderProcessor(PayActivity.this, item, payMethod, callback);
                                        payment.createPurchaseOrder();
                                    } else if ("pending".equals(status) || "cancelled".equals(status)) {
                                        // Both statuses use up one of the retries set at the order
                                        // tap.
                                        retryPayCheck();
                                    } else {
                                        PayActivity.this.showPayError("");
                                    }
                                }
                                return;
                            case 5002:
                                // Uses up a retry the same way as a pending or cancelled status.
                                retryPayCheck();
                                return;
                            case 5003:
                                PayActivity.this.showPayError("");
                                return;
                            case 6000:
                                // Only shows the loading overlay; paying stays true.
                                PayActivity.this.showTransparentLoading();
                                return;
                            case 6002:
                                PayActivity.this.showPayError("");
                                return;
                            case 6003:
                                // Cancellation resets paying and shows its own toast instead of
                                // the generic failure text.
                                PayActivity.this.paying = false;
                                PayActivity.this.clearStatusViews();
                                ToastUtil.showToast(PayActivity.this, PayActivity.this.getResources().getString(R.string.pay_cancel));
                                return;
                            case 7002:
                                PayActivity.this.showPayError(PayActivity.this.getResources().getString(R.string.pay_create_order_fail));
                                return;
                            case 8000:
                                PayActivity.this.paying = false;
                                PayActivity.this.clearStatusViews();
                                ToastUtil.showToast(PayActivity.this, PayActivity.this.getString(R.string.pay_success));
                                // Subscribers to PayFinishEvent learn that the payment completed.
                                EventBus.getDefault().post(new PayFinishEvent());
                                // payChannel stays empty until the first order tap; while it is
                                // empty, the paysucc event is skipped.
                                if (!TextUtils.isEmpty(PayActivity.this.payChannel)) {
                                    StatisticsAgent.onEventWithParam(PayActivity.this, "paysucc", PayActivity.this.payChannel);
                                }
                                // Opens the order list and closes this screen 200 ms after the
                                // success toast.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        MyOrderActivity.start(PayActivity.this);
                                        PayActivity.this.finish();
                                    }
                                }, 200);
                                return;
                            case 8001:
                                // Uses the NetError's message when it is present, otherwise the
                                // generic failure string.
                                if (obj == null || !(obj instanceof NetError) || TextUtils.isEmpty(((NetError) obj).getErrorMessage())) {
                                    PayActivity.this.showPayError("");
                                    return;
                                } else {
                                    PayActivity.this.showPayError(((NetError) obj).getErrorMessage());
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                });
            }
        }
    };
    /**
     * Analytics label derived from payMethod on each order tap: "yue" for acount, "zhifubao" for
     * alipay, "weixin" for weixin.
     */
    private String payChannel = "";

    /**
     * Sends logged-out users to the login screen without opening checkout. The params travel under
     * "pay_params", the key onCreate reads back with getSerializableExtra.
     */
    public static void start(Context context, PayParamsItem payParamsItem) {
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(context);
            return;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("pay_params", payParamsItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pay_layout);
        // Paired with the unregister in onDestroy, so a logout event can close this screen.
        EventBus.getDefault().register(this);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.pay_title_bar));
        // The network callbacks below send messages with what set to 1, 2 and 3 through this
        // handler, and handlerCallback handles them.
        handler = new WeakHandler<>(this);
        setErrorRootView(findViewById(R.id.errorView));
        headImage = (ImageView) findViewById(R.id.head_iv);
        playerName = (TextView) findViewById(R.id.player_name_tv);
        skill = (TextView) findViewById(R.id.skill_tv);
        num = (TextView) findViewById(R.id.num_tv);
        area = (TextView) findViewById(R.id.area_tv);
        originPayMoney = (TextView) findViewById(R.id.origin_pay_money_tv);
        couponDiscount = (TextView) findViewById(R.id.coupon_discount_tv);
        needPayMoney = (TextView) findViewById(R.id.need_pay_money_tv);
        orderButton = (TextView) findViewById(R.id.order_tv);
        wechatSelect = (ImageView) findViewById(R.id.wechat_select_iv);
        alipaySelect = (ImageView) findViewById(R.id.alipay_select_iv);
        balanceSelect = (ImageView) findViewById(R.id.balance_select_iv);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechat_pay_mothed_layout);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay_pay_mothed_layout);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_pay_mothed_layout);
        couponLayout = (RelativeLayout) findViewById(R.id.select_coupon_layout);
        orderButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        // The WeChat row is hidden, so a tap can only pick alipay or balance.
        wechatLayout.setVisibility(View.GONE);
        StatisticsAgent.onEvent(this, "paypage");
        // The icon array must exist before selectPayMethod indexes it. Index 1 makes alipay the
        // default method.
        payMethodIcons = new ImageView[]{wechatSelect, alipaySelect, balanceSelect};
        selectPayMethod(1);
        params = (PayParamsItem) getIntent().getSerializableExtra("pay_params");
        if (params != null) {
            ImageLoader.displayCircleImage(headImage, params.getImageUrl(), R.drawable.shape_circle_bg);
            playerName.setText(params.getName());
            skill.setText(params.getSkill());
            // Quantity is shown only when it is positive. An empty unit falls back to "局", so num
            // 2 with no unit shows "2局".
            if (params.getNum() > 0) {
                num.setText(params.getNum() + (TextUtils.isEmpty(params.getUnit()) ? "局" : params.getUnit()));
            }
            area.setText(params.getArea());
        }
        // Uses the coupon count already stored. Case 3 of handlerCallback refreshes the text after
        // the fetch below saves new values.
        refreshCouponText();
        propertyFetcher = new PropertyFetcher(this, this);
        propertyFetcher.fetch();
        // Without params no product request is sent. product then stays null, and the order button
        // only shows pay_info_failed.
        if (params != null) {
            showLoading();
            HttpUrl.Builder url = HttpUrl.parse("https://api.example/us/v1/android/product").newBuilder();
            // The product is identified by the player's id plus the skill option and partition ids
            // from params.
            url.addQueryParameter("user_id", String.valueOf(params.getAnchorId()));
            url.addQueryParameter("skill_option_id", params.getSkillOptionId());
            url.addQueryParameter("skill_partition_id", params.getSkillPartitionId());
            RequestUtils.enqueue(new Request.Builder().get().url(url.build()).build(), new Callback<PayNeedProductItem>() {
                @Override
                public final void onError(NetError netError) {
                    // Both results are passed to the handler as messages. handlerCallback clears
                    // the loading view started above.
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = netError;
                    handler.sendMessage(obtain);
                }

                @Override
                public final void onFinish() {
                }

                @Override
                public final void onSuccess(PayNeedProductItem list) {
                    Message obtain = Message.obtain();
                    obtain.what = 2;
                    obtain.obj = list;
                    handler.sendMessage(obtain);
                }

                @Override
                public final BaseNet<PayNeedProductItem> parseResponse(String str) throws Exception {
                    return (BaseNet) new Gson().fromJson(str, new TypeToken<BaseNet<PayNeedProductItem>>() {
                    }.getType());
                }
            });
        }
    }

    /**
     * Reads the stored coupon count, and an empty or unparsable value counts as 0. For example "3"
     * shows "3张可用", while "0" or "x" shows no_can_use_coupon.
     */
    final void refreshCouponText() {
        long j = 0;
        if (!TextUtils.isEmpty(LoginHelper.getLoginValue("value_coupon"))) {
            try {
                j = Long.parseLong(LoginHelper.getLoginValue("value_coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (j > 0) {
            couponDiscount.setText(j + "张可用");
        } else {
            couponDiscount.setText(getString(R.string.no_can_use_coupon));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alipay_pay_mothed_layout:
                selectPayMethod(1);
                return;
            case R.id.balance_pay_mothed_layout:
                selectPayMethod(2);
                return;
            case R.id.order_tv:
                // payChannel is set and pay_click is logged on every tap, including taps ignored
                // because a payment is already running.
                if ("acount".equals(payMethod)) {
                    payChannel = "yue";
                } else if ("alipay".equals(payMethod)) {
                    payChannel = "zhifubao";
                } else if ("weixin".equals(payMethod)) {
                    payChannel = "weixin";
                }
                StatisticsAgent.onEventWithParam(this, "pay_click", payChannel);
                if (!this.paying) {
                    if (this.product == null) {
                        ToastUtil.showToast(this, getString(R.string.pay_info_failed));
                        return;
                    } else if (!"acount".equals(this.payMethod) || TextUtils.isEmpty(LoginHelper.getLoginValue("value_coins")) || Long.parseLong(LoginHelper.getLoginValue("value_coins")) / 100d >= this.payAmount) {
                        this.paying = true;
                        // Each new order gets three status checks, which retryPayCheck uses up.
                        this.checkRetries = 3;
                        PayProductItem item = new PayProductItem();
                        item.setCoupon_id(getCouponId());
                        item.setProduct_id((int) this.product.getId());
                        item.setQuantity(params.getNum());
                        item.setNickname(params.getNickname());
                        showTransparentLoading();
                        payment = new PayOrderProcessor(this, item, payMethod, callback);
                        // payMethod is only ever assigned literals in selectPayMethod, and equal
                        // literals share one interned instance, so this identity test matches when
                        // balance is selected. Balance creates the purchase order directly. Other
                        // methods first create a recharge order, and case 5001 creates the
                        // purchase order once that order reports finished.
                        if (payMethod == "acount") {
                            payment.createPurchaseOrder();
                            return;
                        } else {
                            payment.createRechargeOrder();
                            return;
                        }
                    } else {
                        ToastUtil.showToast(this, getString(R.string.balance_not_enough));
                        return;
                    }
                } else {
                    return;
                }
            case R.id.select_coupon_layout:
                // originMoney stays 0 until the product loads with a positive price.
                // onActivityResult needs both product and originMoney to price a coupon.
                if (this.originMoney == 0.0d) {
                    ToastUtil.showToast(this, getString(R.string.pay_info_failed));
                    return;
                } else {
                    StatisticsAgent.onEvent(this, "choose_coupon_click");
                    CouponActivity.startForResult(this, this.coupon);
                    return;
                }
            case R.id.wechat_pay_mothed_layout:
                selectPayMethod(0);
                return;
            default:
        }
    }

    /**
     * Clears every icon before selecting one, so exactly one is shown selected. Callers pass 0, 1
     * or 2.
     */
    private void selectPayMethod(int index) {
        for (int i = 0; i < this.payMethodIcons.length; i++) {
            this.payMethodIcons[i].setSelected(false);
        }
        if (index == 0) {
            this.payMethod = "weixin";
        } else if (index == 1) {
            this.payMethod = "alipay";
        } else if (index == 2) {
            this.payMethod = "acount";
        }
        this.payMethodIcons[index].setSelected(true);
    }

    /**
     * Returns 0 for no coupon or a non-positive id, which covers the -1 that onActivityResult
     * treats as no coupon. Larger ids are narrowed to int.
     */
    private int getCouponId() {
        if (this.coupon == null || this.coupon.getId() <= 0) {
            return 0;
        }
        return (int) this.coupon.getId();
    }

    // Re-checks the order up to three times with growing delays
    private void retryPayCheck() {
        if (handler == null) {
            showPayError(getString(R.string.pay_check_failed_tips));
        }
        // Trace from 3: the first call leaves 2 and checks at once, the second leaves 1 and waits
        // 1000 ms, the third leaves 0 and waits 5000 ms, and the fourth leaves -1 and shows
        // pay_check_failed_tips.
        this.checkRetries--;
        if (this.checkRetries == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PayActivity.this.payment.checkOrder();
                }
            }, 0);
        } else if (this.checkRetries == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PayActivity.this.payment.checkOrder();
                }
            }, 1000);
        } else if (this.checkRetries == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PayActivity.this.payment.checkOrder();
                }
            }, 5000);
        } else {
            showPayError(getString(R.string.pay_check_failed_tips));
        }
    }

    /**
     * Resets paying so the order button works again. An empty message becomes the pay_failed
     * string.
     */
    private void showPayError(String str) {
        this.paying = false;
        if (TextUtils.isEmpty(str)) {
            str = getResources().getString(R.string.pay_failed);
        }
        clearStatusViews();
        ToastUtil.showToast(this, str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this request and result pair with a non-null intent carries a chosen coupon; other
        // results are ignored.
        if (requestCode == 10000 && resultCode == 10001 && intent != null) {
            CouponItem.Coupon coupon = (CouponItem.Coupon) intent.getSerializableExtra("coupon_money");
            if (coupon != null) {
                couponDiscount.setVisibility(View.VISIBLE);
                this.coupon = coupon;
                // An id of -1 skips this branch and returns the price to originMoney below.
                if (this.coupon.getId() != -1) {
                    // Coupon coins are in hundredths, so 500 becomes 5.0.
                    double voucherValue = Double.valueOf(coupon.getCoins()) / 100.0d;
                    couponDiscount.setText(getString(R.string.coupon_discount, voucherValue));
                    couponDiscount.setTextColor(getResources().getColor(R.color._e7363c));
                    // A voucher sets the price of one unit, and the other units are charged in
                    // full. Voucher 5.0, unit price 8.0 and quantity 3 give 5.0 + 8.0 × 2 = 21.0.
                    // product is non-null here because the picker only opens once originMoney is
                    // non-zero.
                    if ("voucher".equals(this.coupon.getStype())) {
                        voucherValue = Double.valueOf(this.coupon.getCoins()) / 100.0d;
                        double coins = Double.valueOf(product.getCoins()) / 100.0d;
                        if (params.getNum() > 1) {
                            this.payAmount = voucherValue + coins * (params.getNum() - 1);
                        } else {
                            this.payAmount = voucherValue;
                        }
                        couponDiscount.setText(this.coupon.getName());
                    } else if ("stable".equals(this.coupon.getStype())) {
                        if (voucherValue >= this.originMoney) {
                            this.payAmount = 0.009999999776482582d;
                        } else {
                            this.payAmount = this.originMoney - voucherValue;
                        }
                    }
                    needPayMoney.setText(getString(R.string.real_pay_money, payAmount));
                    return;
                }
                // Choosing no coupon restores the full price and grey text.
                couponDiscount.setText(R.string.not_use_coupon);
                couponDiscount.setTextColor(getResources().getColor(R.color._999999));
                this.payAmount = this.originMoney;
                needPayMoney.setText(getString(R.string.real_pay_money, payAmount));
            }
        }
    }

    /**
     * Handles the messages this activity sends: 1 for a network error, 2 for the loaded product, 3
     * for the loaded property.
     */
    @Override
    public void handlerCallback(Message message) {
        switch (message.what) {
            case 1:
                clearStatusViews();
                if (message != null && message.obj != null && (message.obj instanceof NetError)) {
                    NetErrorHandler.handleError(this, (NetError) message.obj);
                    return;
                }
                return;
            case 2:
                Object obj = message.obj;
                clearStatusViews();
                if (obj != null) {
                    this.product = (PayNeedProductItem) obj;
                    if (this.product != null && params != null) {
                        // The total is unit coins / 100 × quantity, so 1000 coins and quantity 2
                        // give 20.0. A non-positive unit price gives 0, which keeps the coupon
                        // picker closed. The full price replaces any earlier discount.
                        double coins = Double.valueOf(this.product.getCoins()) / 100.0d;
                        if (coins <= 0.0d) {
                            this.originMoney = 0.0d;
                        } else {
                            this.originMoney = coins * params.getNum();
                        }
                        this.payAmount = this.originMoney;
                        originPayMoney.setText(getString(R.string.origin_pay_money, originMoney));
                        needPayMoney.setText(getString(R.string.real_pay_money, payAmount));
                        needPayMoney.setVisibility(View.VISIBLE);
                        originPayMoney.setVisibility(View.VISIBLE);
                        couponDiscount.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (message.obj != null && (message.obj instanceof AnchorPropertyItem)) {
                    AnchorPropertyItem property = (AnchorPropertyItem) message.obj;
                    if (property != null) {
                        // The balance check in onClick and refreshCouponText read these stored
                        // values. The coupon text is refreshed 200 ms later.
                        LoginHelper.saveLoginValue("value_coins", String.valueOf(property.getCoins()));
                        LoginHelper.saveLoginValue("value_coupon", String.valueOf(property.getCoupon()));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                PayActivity.this.refreshCouponText();
                            }
                        }, 200);
                        return;
                    }
                    return;
                }
                return;
            default:
        }
    }

    @Override
    public final void onPropertyLoaded(AnchorPropertyItem anchorPropertyItem) {
        Message obtain = Message.obtain();
        obtain.what = 3;
        obtain.obj = anchorPropertyItem;
        handler.sendMessage(obtain);
    }

    @Override
    public final void onPropertyError(NetError netError) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoolHolder boolHolder) {
        if (!boolHolder.getFlag()) {
            finish();
        }
    }
}
