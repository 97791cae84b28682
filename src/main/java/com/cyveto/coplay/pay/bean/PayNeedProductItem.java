package com.cyveto.coplay.pay.bean;

/**
 * The anchor's product for the chosen option and partition, with its unit price in coins
 * (hundredths).
 */
public class PayNeedProductItem {
    private long id;
    private long coins;

    public long getId() {
        return id;
    }

    public long getCoins() {
        return coins;
    }
}
