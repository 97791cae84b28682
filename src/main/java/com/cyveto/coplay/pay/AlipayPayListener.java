/*
 * Turns Alipay SDK callbacks into PayOrderProcessor result codes.
 */
package com.cyveto.coplay.pay;

import com.cyveto.coplay.pay.alipay.Alipay;

final class AlipayPayListener implements Alipay.Callback {
    final PayOrderProcessor processor;

    AlipayPayListener(PayOrderProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void onSuccess() {
        processor.checkOrder();
        processor.notifyResult(6000, null);
    }

    @Override
    public final void onProcessing() {
        processor.checkOrder();
        processor.notifyResult(6001, null);
    }


    @Override
    public final void onFailure() {
        processor.notifyResult(6002, null);
    }

    @Override
    public final void onCancel() {
        processor.notifyResult(6003, null);
    }
}
