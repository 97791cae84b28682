package com.cyveto.coplay.pay;

import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.pay.alipay.Alipay;
import com.cyveto.coplay.pay.bean.ChargePrepayOrder;
import com.cyveto.coplay.pay.wechat.WxPayer;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the recharge prepay order, stores it on the processor and starts the matching payment
 * SDK with the order's extra string. 3001 is reported after each successful parse; errors are
 * reported as 3002.
 */
final class RechargeOrderCallback extends DataCallback<ChargePrepayOrder> {
    final PayOrderProcessor processor;

    RechargeOrderCallback(PayOrderProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void onSuccess(ChargePrepayOrder data) {
        // chargeOrder must be stored before any SDK starts, because the pay listeners call
        // checkOrder, which reads it.
        processor.chargeOrder = data;
        processor.pollCount = 3;
        if (processor.paymentType.equals("weixin")) {
            // For WeChat the extra string goes to WxPayer unchanged, and WxPayResultListener
            // reports the pay result.
            String extra = processor.chargeOrder.getExtra();
            WxPayer wxPayer = new WxPayer(processor.context);
            wxPayer.pay(extra, new WxPayResultListener(processor));
        } else if (processor.paymentType.equals("alipay")) {
            String extra = processor.chargeOrder.getExtra();
            try {
                // For Alipay the extra string must be JSON with an "order_string". If parsing
                // fails, no payment is started, yet 3001 is still reported below.
                JSONObject jsonObject = new JSONObject(extra);
                String param = JsonUtils.optString(jsonObject, "order_string");
                if (param != null) {
                    Alipay alipay = new Alipay(processor.context, processor.alipayListener);
                    alipay.pay(param);
                }
            } catch (JSONException e) {
            }
        }
        // Reached for every payment type, including ones that start no SDK.
        processor.notifyResult(3001, null);
    }

    @Override
    public final BaseNet<ChargePrepayOrder> parseResponse(String session) throws Exception {
        return PayOrderProcessor.parseChargeOrder(session);
    }

    @Override
    public final void onError(NetError error) {
        processor.notifyResult(3002, error);
    }

    @Override
    public final void onFinish() {
    }
}
