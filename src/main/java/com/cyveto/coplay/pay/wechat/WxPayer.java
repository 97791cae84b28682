package com.cyveto.coplay.pay.wechat;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Hands a WeChat payment to the WeChat client. The recharge order's extra is a JSON object holding
 * the pay request fields. WeChat's answer comes back later to the callback kept by
 * PayListenerManager; this class only reports when the request could not be sent.
 */
public final class WxPayer {

    /**
     * result 1: WeChat is missing or too old to pay. result 2: the pay parameters are wrong.
     */
    public interface WxPayCallback {
        void onResult(int result);
    }

    private IWXAPI api;

    public WxPayer(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
    }

    public final void pay(String extra, WxPayCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onResult(1);
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(extra);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (Exception e) {
            callback.onResult(2);
            return;
        }
        api.registerApp(req.appId);
        if (!api.sendReq(req)) {
            callback.onResult(1);
        }
    }
}
