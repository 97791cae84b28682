/*
 * Maps the WxPayer result to processor codes: 1 gives 4001, 2 gives 4002, and any other value
 * reports nothing.
 */
package com.cyveto.coplay.pay;

import com.cyveto.coplay.pay.wechat.WxPayer;

final class WxPayResultListener implements WxPayer.WxPayCallback {
    final PayOrderProcessor processor;

    WxPayResultListener(PayOrderProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void onResult(int result) {
        if (result == 1) {
            processor.notifyResult(4001, null);
        } else if(result == 2) {
            processor.notifyResult(4002, null);
        }
    }
}
