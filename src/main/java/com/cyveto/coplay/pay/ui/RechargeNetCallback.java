/*
 * Callback for the recharge-amount list request: RechargeParser turns the response text into
 * RechargeMoney entries, and success or failure is sent to the activity's messageHandler as what 2
 * or what 1, which handlerCallback turns into buttons or an error report.
 */
package com.cyveto.coplay.pay.ui;

import android.os.Message;

import com.cyveto.coplay.pay.bean.RechargeMoney;
import com.cyveto.coplay.pay.recharge.RechargeParser;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.Callback;

import java.util.List;

final class RechargeNetCallback implements Callback {

    /**
     * Its messageHandler must already be set when a result arrives.
     */
    final ReChargeActivity activity;

    RechargeNetCallback(ReChargeActivity activity) {
        this.activity = activity;
    }

    @Override public void onFinish() {

    }

    @Override public void onSuccess(Object response) {
        // The response is taken to be the list that parseResponse produced.
        List<RechargeMoney> rechargeMoneyList = (List<RechargeMoney>) response;

        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = rechargeMoneyList;
        activity.messageHandler.sendMessage(msg);
    }

    @Override
    public BaseNet<List<RechargeMoney>> parseResponse(String response) throws Exception {
        return RechargeParser.parse(response);
    }

    @Override public void onError(NetError error) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = error;
        activity.messageHandler.sendMessage(msg);
    }
}
