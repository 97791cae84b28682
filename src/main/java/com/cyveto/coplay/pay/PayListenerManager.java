/*
 * Lazily created, process-wide holder for one WeChat pay callback. PayOrderProcessor stores its
 * listener here so that code outside it can fetch the listener. Only getInstance is synchronized;
 * the callback getter and setter are not.
 */
package com.cyveto.coplay.pay;

import com.cyveto.coplay.pay.wechat.WechatCallback;

public class PayListenerManager {
    private static PayListenerManager instance = null;
    private PayListenerManager() {
    }

    public synchronized static PayListenerManager getInstance() {
        if (instance == null) {
            instance = new PayListenerManager();
        }
        return instance;
    }

    /**
     * Holds a single callback, so each call to setWxPayResultCallback replaces the one stored
     * before.
     */
    private WechatCallback wxPayResultCallback;

    public WechatCallback getWxPayResultCallback() {
        return wxPayResultCallback;
    }

    public void setWxPayResultCallback(WechatCallback callback) {
        this.wxPayResultCallback = callback;
    }
}
