/*
 * Handles the reply to a coin payment of a purchase order. It parses the new coin balance from the
 * response, stores it in login storage and reports 8000. On an error other than code 1000 it asks
 * the processor to pay the same order again until the retry count passes 2.
 */
package com.cyveto.coplay.pay;

import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.LogUtils;

import org.json.JSONObject;

final class CoinsPayCallback extends DataCallback<String> {
    final PayOrderProcessor processor;
    final String orderId;

    CoinsPayCallback(PayOrderProcessor processor, String orderId) {
        this.processor = processor;
        this.orderId = orderId;
    }

    @Override
    public final void onSuccess(String data) {
        // The balance string is saved under "value_coins" before the result is reported, so a
        // result handler that reads the stored value sees the new balance.
        LoginHelper.saveLoginValue("value_coins", data);
        processor.notifyResult(8000, data);
    }

    @Override
    public final BaseNet<String> parseResponse(String session) throws Exception {
        // Returns null if the body is not valid JSON or lacks errno or message. The data is only
        // filled when errno is 10000 and the data object has a "coins" key.
        BaseNet<String> baseNet = null;
        try {
            JSONObject jsonObject = new JSONObject(session);
            int errno = jsonObject.getInt("errno");
            String message = jsonObject.getString("message");

            baseNet = new BaseNet<>();
            baseNet.setErrno(errno);
            baseNet.setMessage(message);

            if (errno == 10000) {
                String data = jsonObject.getString("data");
                JSONObject jsonData = new JSONObject(data);
                if (jsonData.has("coins")) {
                    String modiCoins = JsonUtils.optString(jsonData, "coins");
                    LogUtils.verbose("AppPay","coins = " + modiCoins);
                    baseNet.setData(modiCoins);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseNet;
    }

    @Override
    public final void onError(NetError error) {
        int errcode = error.getErrorCode();

        // Trace: the first failure has retryCount 0. The retry goes through requestCoinsPay with
        // the same id and isRetry true, so the count rises to 1. Failures at 1 and 2 retry again,
        // raising it to 2 and then 3. A failure at 3 resets it to 0 and reports 8001. Error code
        // 1000 skips retrying altogether.
        if ((processor.retryCount <= 2) && errcode != 1000) {
            LogUtils.verbose("kw", "道具订单支付失败，重试，第" + processor.retryCount + "次");
            // lastOrderId is set to this order before the retry call, so requestCoinsPay sees the
            // same id and counts the attempt instead of resetting the count.
            processor.lastOrderId = orderId;
            processor.requestCoinsPay(processor.lastOrderId, true);
        } else {
            processor.retryCount = 0;
            processor.notifyResult(8001, error);
        }
    }

    @Override
    public final void onFinish() {

    }
}
