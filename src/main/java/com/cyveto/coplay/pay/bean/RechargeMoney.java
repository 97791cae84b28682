package com.cyveto.coplay.pay.bean;

import android.widget.TextView;

/**
 * A recharge pack: coins and price in hundredths. The recharge page keeps the pack's tile in
 * choiceMoneyTv to mark the selected one.
 */
public class RechargeMoney {
    private long id;
    private long coins;
    private long price;
    private String type;
    private TextView choiceMoneyTv;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TextView getChoiceMoneyTv() {
        return choiceMoneyTv;
    }

    public void setChoiceMoneyTv(TextView choiceMoneyTv) {
        this.choiceMoneyTv = choiceMoneyTv;
    }
}
