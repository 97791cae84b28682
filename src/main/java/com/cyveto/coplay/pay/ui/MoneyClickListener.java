/*
 * Click handler for one generated amount button: it keeps the activity and the RechargeMoney it
 * was built for and passes that amount to selectMoney.
 */
package com.cyveto.coplay.pay.ui;

import android.view.View;

import com.cyveto.coplay.pay.bean.RechargeMoney;

class MoneyClickListener implements View.OnClickListener {
    private final ReChargeActivity activity;
    private final RechargeMoney money;

    MoneyClickListener(ReChargeActivity activity, RechargeMoney money) {
        this.activity = activity;
        this.money = money;
    }

    @Override
    public void onClick(View v) {
        activity.selectMoney(money);
    }
}
