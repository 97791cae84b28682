/*
 * Turns a WeChat response into the same result codes AlipayPayListener uses.
 */
package com.cyveto.coplay.pay;

import com.cyveto.coplay.pay.wechat.WechatCallback;
import com.cyveto.sports.common.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;

final class WechatPayListener implements WechatCallback {
    final PayOrderProcessor processor;

    WechatPayListener(PayOrderProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void onWechatResp(BaseResp resp) {
        LogUtils.error("AppPay", "mr setWxPayListener() resp= " + resp.openId + "," + resp.transaction + "," + resp.errCode);
        // Only responses of type 5 are handled; others are logged and ignored.
        if (resp.getType() == 5) {
            int result = resp.errCode;
            // errCode 0 matches Alipay onSuccess (check the order, then 6000), -1 matches
            // onFailure (6002) and -2 matches onCancel (6003). Any other errCode reports nothing.
            if (result == 0) {
                processor.checkOrder();
                processor.notifyResult(6000, null);
            } else if(result == -1) {
                processor.notifyResult(6002, null);
            } else if(result == -2) {
                processor.notifyResult(6003, null);
            }
        }
    }
}
