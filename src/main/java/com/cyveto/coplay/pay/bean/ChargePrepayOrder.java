package com.cyveto.coplay.pay.bean;

/**
 * A pending top-up: its id, the payment service's extra (for Alipay JSON with "order_string"),
 * the price in hundredths and the coupon.
 */
public class ChargePrepayOrder {
    private final String id;
    private final String extra;
    private final int price;
    private final String coupon;

    public ChargePrepayOrder(String id, String extra, int price, String coupon) {
        this.id = id;
        this.extra = extra;
        this.price = price;
        this.coupon = coupon;
    }

    public String getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }
}
