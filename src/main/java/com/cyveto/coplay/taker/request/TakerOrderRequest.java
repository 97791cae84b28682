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
    private Context context;
    private OrderActionListener listener;

    public TakerOrderRequest(Context paramContext, OrderActionListener paramOrderActionListener) {
        this.context = paramContext;
        this.listener = paramOrderActionListener;
    }

    /**
     * Accepts the order with this id; the id is final so the success callback can report which
     * order it was.
     */
    public final void acceptOrder(final String id) {
        HashMap<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("token", LoginHelper.getLoginValue("user_token"));
        localHashMap.put("id", id);
        localHashMap.put("t", TimeUtils.currentTimeSeconds());
        // The body is built from the map at this point, so every parameter, including the
        // timestamp t, must be added before this call.
        RequestBody localBody = RequestUtils.buildSignedBody(this.context, localHashMap);
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/accept")).post(localBody).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object paramObject) {
                // With a null listener the request is still sent, but its outcome goes unreported.
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onAccepted(id);
                }
            }

            // The TypeToken keeps BaseNet's generic argument, which Gson would otherwise lose to
            // type erasure.
            @Override
            public final BaseNet<JSONObject> parseResponse(String paramString) throws Exception {
                return (BaseNet) new Gson().fromJson(paramString, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(NetError paramNetError) {
                // Failure reports carry only the error, not the id, so a caller with several
                // pending actions cannot tell which one failed.
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onAcceptFailed(paramNetError);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * Keys go in a different order than in acceptOrder; HashMap keeps no insertion order, so this
     * has no effect on what is passed.
     */
    public final void refundOrder(final String id) {
        HashMap<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("id", id);
        localHashMap.put("token", LoginHelper.getLoginValue("user_token"));
        localHashMap.put("t", TimeUtils.currentTimeSeconds());
        RequestBody localBody = RequestUtils.buildSignedBody(this.context, localHashMap);
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/refound")).post(localBody).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object paramObject) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onRefunded(id);
                }
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String paramString) throws Exception {
                return (BaseNet) new Gson().fromJson(paramString, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(NetError paramNetError) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onRefundFailed(paramNetError);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * Same flow as acceptOrder and refundOrder, reporting through onConfirmed or onConfirmFailed.
     */
    public final void confirmOrder(final String id) {
        HashMap<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("id", id);
        localHashMap.put("token", LoginHelper.getLoginValue("user_token"));
        localHashMap.put("t", TimeUtils.currentTimeSeconds());
        RequestBody localBody = RequestUtils.buildSignedBody(this.context, localHashMap);
        RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/confirm")).post(localBody).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object paramObject) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onConfirmed(id);
                }
            }

            @Override
            public final BaseNet<JSONObject> parseResponse(String paramString) throws Exception {
                return (BaseNet) new Gson().fromJson(paramString, new TypeToken<BaseNet<JSONObject>>() {}.getType());
            }

            @Override
            public final void onError(NetError paramNetError) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onConfirmFailed(paramNetError);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }

    /**
     * paramString1 is sent as option and paramString2 as after; type is always income.
     */
    public final void loadBill(String paramString1, String paramString2) {
        HttpUrl.Builder localBuilder = HttpUrl.parse("https://api.service.example/pay/v1/android/purchase/order/bill").newBuilder();
        localBuilder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        localBuilder.addQueryParameter("type", "income");
        localBuilder.addQueryParameter("option", paramString1);
        // TextUtils.isEmpty also covers null, so a null or empty paramString2 leaves after out
        // entirely.
        if (!TextUtils.isEmpty(paramString2)) {
            localBuilder.addQueryParameter("after", paramString2);
        }
        // The page size is fixed at ten per request.
        localBuilder.addQueryParameter("limit", "10");
        RequestUtils.enqueue(new Request.Builder().get().url(localBuilder.build()).build(), new DataCallback() {
            @Override
            public final void onSuccess(Object paramObject) {
                // The cast requires the callback to deliver a TakeOrderItem, the type that parse
                // declares.
                TakeOrderItem item = (TakeOrderItem) paramObject;
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onBillLoaded(item);
                }
            }

            @Override
            public final BaseNet<TakeOrderItem> parseResponse(String paramString) throws Exception {
                return (BaseNet) new Gson().fromJson(paramString, new TypeToken<BaseNet<TakeOrderItem>>() {}.getType());
            }

            @Override
            public final void onError(NetError paramNetError) {
                if (TakerOrderRequest.this.listener != null) {
                    TakerOrderRequest.this.listener.onBillFailed(paramNetError);
                }
            }

            @Override
            public final void onFinish() {}
        });
    }
}
