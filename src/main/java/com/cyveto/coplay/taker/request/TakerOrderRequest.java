/*
 * Sends order actions and bill queries for the logged-in user to the pay service and reports each
 * outcome to one OrderActionListener. acceptOrder, refundOrder and confirmOrder each POST a signed
 * body holding the user token, the order id and a timestamp in seconds. On success they pass back
 * only the id they were given. loadBill uses an unsigned GET instead. Every request is enqueued
 * and the method returns at once, so results arrive later through the callbacks, and each callback
 * skips the listener when it is null.
 */
package com.cyveto.coplay.taker.request;

import android.content.Context;
import android.text.TextUtils;

import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.taker.bean.TakeOrderItem;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class TakerOrderRequest {
    /**
     * Read only when signing the POST bodies; loadBill does not use it.
     */
    private Context context;
    /**
     * Fixed at construction; it may be null, in which case results are simply dropped.
     */
    private OrderActionListener listener;

    public TakerOrderRequest(Context context, OrderActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The id is final so the anonymous callback can capture it and report it back through
     * onAccepted.
     */
    public final void acceptOrder(final String id) {
        HashMap<String, Object> params = new HashMap<>();
        // The token is read from login storage at call time, not when this object is built.
        params.put("token", LoginHelper.getLoginValue("user_token"));
        params.put("id", id);
        // t is the current time in seconds and is signed together with token and id.
        params.put("t", TimeUtils.currentTimeSeconds());
        // The body is signed here, before enqueueing, so it is fixed at the moment of the call.
        RequestBody body = RequestUtils.buildSignedBody(this.context, params);
        // The request is enqueued, so acceptOrder returns before the server answers.
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/accept")).post(body).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object data) {
                // The listener is checked in each callback, so a null listener just drops the
                // result.
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onAccepted(id);
                }
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String json) throws Exception {
                // The TypeToken keeps the JSONObject type argument for Gson at runtime. The raw
                // BaseNet cast lets the result fit the declared return. The parsed data is not
                // read by onSuccess.
                return (BaseNet) new Gson().fromJson(json, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            // Any NetError from the request or from parsing is passed on unchanged through
            // onAcceptFailed.
            @Override
            public final void onError(NetError error) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onAcceptFailed(error);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * Same signed-POST pattern as acceptOrder, against the refund endpoint. Success reports the
     * given id through onRefunded and failure goes to onRefundFailed.
     */
    public final void refundOrder(final String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("token", LoginHelper.getLoginValue("user_token"));
        // The timestamp is taken at call time, just before signing.
        params.put("t", TimeUtils.currentTimeSeconds());
        RequestBody body = RequestUtils.buildSignedBody(this.context, params);
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/refound")).post(body).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object data) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onRefunded(id);
                }
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String json) throws Exception {
                return (BaseNet) new Gson().fromJson(json, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(NetError error) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onRefundFailed(error);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * Same signed-POST pattern as acceptOrder, against the confirm endpoint. Success reports the
     * given id through onConfirmed and failure goes to onConfirmFailed.
     */
    public final void confirmOrder(final String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("token", LoginHelper.getLoginValue("user_token"));
        params.put("t", TimeUtils.currentTimeSeconds());
        RequestBody body = RequestUtils.buildSignedBody(this.context, params);
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/confirm")).post(body).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object data) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onConfirmed(id);
                }
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String json) throws Exception {
                // Same parsing as in acceptOrder; only the success or failure of the call matters
                // here.
                return (BaseNet) new Gson().fromJson(json, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(NetError error) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onConfirmFailed(error);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * option and after are sent as the query parameters of those names; type is always income.
     */
    public final void loadBill(String option, String after) {
        // Unlike the three actions, this is an unsigned GET with the token in the query string and
        // no timestamp.
        HttpUrl.Builder builder = HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/bill").newBuilder();
        builder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        builder.addQueryParameter("type", "income");
        // option is added even when null or empty, unlike after.
        builder.addQueryParameter("option", option);
        // TextUtils.isEmpty also covers null, so a null or empty after leaves after out
        // entirely.
        if (!TextUtils.isEmpty(after)) {
            builder.addQueryParameter("after", after);
        }
        // limit is always 10; callers cannot change the page size.
        builder.addQueryParameter("limit", "10");
        RequestUtils.enqueue(new Request.Builder().get().url(builder.build()).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object data) {
                // The cast matches the BaseNet<TakeOrderItem> that parseResponse declares.
                TakeOrderItem item = (TakeOrderItem) data;
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onBillLoaded(item);
                }
            }

            @Override
            public final BaseNet<TakeOrderItem> parseResponse(String json) throws Exception {
                // The TypeToken keeps the TakeOrderItem type argument for Gson, so the data
                // arrives as that class.
                return (BaseNet) new Gson().fromJson(json, new TypeToken<BaseNet<TakeOrderItem>>() {}.getType());
            }

            @Override
            public final void onError(NetError error) {
                // Failures go to onBillFailed, separate from the action failure callbacks.
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onBillFailed(error);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }
}
