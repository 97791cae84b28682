/*
 * Runs two payment flows and reports every outcome to one PayResultCallback as an integer type
 * code. For a recharge, createRechargeOrder posts a signed create request. RechargeOrderCallback
 * stores the resulting prepay order in chargeOrder and starts WeChat or Alipay. Their listeners
 * call checkOrder, which posts that order id to the check endpoint. For a purchase,
 * createPurchaseOrder gets an order id and then calls requestCoinsPay, whose CoinsPayCallback may
 * retry. The helper callbacks share this object's package-level fields, so checkOrder needs
 * chargeOrder to have been set first.
 */
package com.cyveto.coplay.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.pay.alipay.Alipay;
import com.cyveto.coplay.pay.bean.ChargePrepayOrder;
import com.cyveto.coplay.pay.bean.PayProductItem;
import com.cyveto.coplay.pay.wechat.WechatCallback;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.SignUtils;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayOrderProcessor {
    private WechatCallback wxListener;
    Alipay.Callback alipayListener;
    /**
     * Compared against "alipay" and "weixin"; any other value creates an order but starts no
     * payment SDK.
     */
    String paymentType = "";

    /**
     * Set to 3 whenever a prepay order arrives; nothing in these files reads it.
     */
    int pollCount = 3;
    /**
     * The retryCount and lastOrderId pair is read and written by both requestCoinsPay and
     * CoinsPayCallback.onError to limit retries of one coin payment.
     */
    int retryCount = 0;
    String lastOrderId = "";

    Context context;
    PayProductItem product;
    ChargePrepayOrder chargeOrder;

    public interface PayResultCallback {
        void onPayResult(int type, Object object);
    }

    private PayResultCallback resultCallback;

    public PayOrderProcessor(Context context, PayProductItem product,
                                String mPaymentType, PayResultCallback resultCallback) {
        this.context = context;
        this.product = product;
        this.paymentType = mPaymentType;
        this.resultCallback = resultCallback;
    }

    public final void createRechargeOrder() {
        // Without a salt, 3002 is reported and no request is sent. The listener setup below still
        // runs in that case.
        if (TextUtils.isEmpty(SignUtils.getSalt(context))) {
            notifyResult(3002, null);
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("dealer", paymentType);
            // A positive product2_id replaces product_id and coupon_id. For example, with
            // product2_id 5 the form holds dealer, product2_id, quantity, t and token. With
            // product2_id 0 it holds product_id and coupon_id instead.
            if (product.getProduct2_id() > 0) {
                hashMap.put("product2_id", product.getProduct2_id());
            } else {
                hashMap.put("product_id", product.getProduct_id());
                hashMap.put("coupon_id", product.getCoupon_id());
            }
            hashMap.put("quantity", product.getQuantity());
            hashMap.put("t", TimeUtils.currentTimeSeconds());
            hashMap.put("token", LoginHelper.getLoginValue("user_token"));
            RequestBody body = RequestUtils.buildSignedBody(context, hashMap);
            RequestUtils.enqueue(new Request.Builder()
                    .url(HttpUrl.parse("https://api.example/api/v1/android/recharge/order/create"))
                    .post(body)
                    .build(), new RechargeOrderCallback(this));
        }

        // RechargeOrderCallback reads alipayListener from this field when the prepay order
        // arrives, so it must be set by then. The WeChat listener is also placed in
        // PayListenerManager, replacing any earlier one.
        if ("alipay".equals(paymentType)) {
            alipayListener = new AlipayPayListener(this);
        } else if ("weixin".equals(paymentType)) {
            wxListener = new WechatPayListener(this);
            PayListenerManager.getInstance().setWxPayResultCallback(wxListener);
        }
    }

    /**
     * Unlike the recharge flow, this does not check for a salt before building the signed body.
     */
    public final void createPurchaseOrder() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("product_id", product.getProduct_id());
        hashMap.put("quantity", product.getQuantity());
        hashMap.put("coupon_id", product.getCoupon_id());
        hashMap.put("name", product.getNickname());
        hashMap.put("t", TimeUtils.currentTimeSeconds());
        hashMap.put("token", LoginHelper.getLoginValue("user_token"));
        RequestBody formBody = RequestUtils.buildSignedBody(context, hashMap);

        RequestUtils.enqueue(new Request.Builder()
                .url(HttpUrl.parse("https://api.example/api/v1/android/purchase/order/create"))
                .post(formBody)
                .build(), new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // 7001 with the new order id is reported before the coin payment starts. isRetry
                // false leaves retryCount unchanged.
                notifyResult(7001, data);
                requestCoinsPay(data, false);
            }

            @Override
            public BaseNet<String> parseResponse(String session) throws Exception {
                BaseNet<String> baseNet = null;
                try {
                    JSONObject jsonObject = new JSONObject(session);
                    int errno = jsonObject.getInt("errno");

                    baseNet = new BaseNet<>();
                    baseNet.setErrno(errno);

                    if (errno == 10000) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        // Data stays null when errno is 10000 but the data object has no "id".
                        if (jsonData.has("id")) {
                            String coinID = "" + JsonUtils.optString(jsonData, "id");
                            LogUtils.verbose("AppPay","orderID is " + coinID);
                            baseNet.setData(coinID);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return baseNet;
            }

            @Override
            public void onError(NetError error) {
                // Error code 1000 is reported as 8001, the same code used when a coin payment
                // finally fails. Every other error gives 7002 with no error object.
                if (error.getErrorCode() == 1000) {
                    notifyResult(8001, error);
                } else {
                    notifyResult(7002, null);
                }
            }

            @Override
            public void onFinish() {
            }

        });
    }

    // Pays the purchase order with coins; a retry of the same order counts towards the retry limit
    final void requestCoinsPay(String orderId, boolean isRetry) {
        // An empty or null id sends nothing and reports nothing. A retry of the id stored in
        // lastOrderId adds one to retryCount, while a retry of a different id resets it to 0.
        if (!TextUtils.isEmpty(orderId)) {
            if (orderId.equals(lastOrderId) && isRetry) {
                retryCount ++;
            } else if (!orderId.equals(lastOrderId) && isRetry) {
                retryCount = 0;
            }

            HashMap<String, Object> form = new HashMap<>();
            form.put("id", orderId);
            form.put("t", TimeUtils.currentTimeSeconds());
            form.put("token", LoginHelper.getLoginValue("user_token"));
            RequestBody body = RequestUtils.buildSignedBody(context, form);
            RequestUtils.enqueue(new Request.Builder()
                    .url(HttpUrl.parse("https://api.example/api/v1/android/purchase/order/pay"))
                    .post(body)
                    .build(), new CoinsPayCallback(this, orderId));
        }
    }

    /**
     * Reads chargeOrder, so it may only run after RechargeOrderCallback.onSuccess has stored a
     * prepay order. It sends a JSON body instead of the form built by
     * RequestUtils.buildSignedBody.
     */
    public final void checkOrder() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", chargeOrder.getId());
        JSONObject extra = null;
        try {
             extra = new JSONObject();
        } catch (Exception e) {
        }
        hashMap.put("extra", extra);
        hashMap.put("t", TimeUtils.currentTimeSeconds());
        hashMap.put("token", LoginHelper.getLoginValue("user_token"));
        String salt = SignUtils.getSalt(context);
        String signature = SignUtils.signParams(hashMap, salt);
        // The signature is computed over id, extra, t and token, and only then added as "s", so
        // "s" is not part of what it signs.
        hashMap.put("s", signature);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJsonObjectString(hashMap));

        RequestUtils.enqueue(new Request.Builder()
                .url(HttpUrl.parse("https://api.example/api/v1/android/recharge/order/check"))
                .post(body)
                .build(), new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                notifyResult(5001, data);
            }

            @Override
            public BaseNet<String> parseResponse(String session) throws Exception {
                return parseOrderStatus(session);
            }

            @Override
            public void onError(NetError error) {
                int errorCode = error.getErrorCode();
                // Error codes 3 and 10002 both report 5002 with no error object; any other code
                // reports 5003 with the error.
                if (errorCode == 3) {
                    notifyResult(5002, null);
                } else if (errorCode == 10002) {
                    notifyResult(5002, null);
                } else {
                    notifyResult(5003, error);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Package-private so RechargeOrderCallback can use it. optInt gives errno 0 when the key is
     * missing, so the data is filled only for an explicit 10000. Null is returned only when the
     * body is not a JSON object.
     */
    static BaseNet<ChargePrepayOrder> parseChargeOrder(String session) {
        BaseNet<ChargePrepayOrder> baseNet = null;
        try {
            JSONObject jsonObject = new JSONObject(session);
            int errno = jsonObject.optInt("errno");

            baseNet = new BaseNet<>();
            baseNet.setErrno(errno);

            if (errno == 10000) {
                JSONObject data = jsonObject.optJSONObject("data");
                String id = JsonUtils.optString(data, "id");
                String extra = JsonUtils.optString(data, "extra");
                int price = JsonUtils.optInt(data, "price");
                String coupon = JsonUtils.optString(data, "coupon");
                ChargePrepayOrder prepayOrder = new ChargePrepayOrder(id, extra, price, coupon);
                baseNet.setData(prepayOrder);
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return baseNet;
    }

    /**
     * Works like parseChargeOrder but keeps only the "status" string from data.
     */
    private static BaseNet<String> parseOrderStatus(String session) {
        BaseNet<String> baseNet = null;
        try {
            JSONObject jsonObject = new JSONObject(session);
            int errno = jsonObject.optInt("errno");

            baseNet = new BaseNet<>();
            baseNet.setErrno(errno);

            if (errno == 10000) {
                JSONObject data = jsonObject.optJSONObject("data");
                String status = JsonUtils.optString(data, "status");
                baseNet.setData(status);
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return baseNet;
    }

    /**
     * Every flow ends here; the result callback given to the constructor is called directly.
     */
    final void notifyResult(int type, Object data) {
        resultCallback.onPayResult(type, data);
    }

}
