package com.cyveto.coplay.pay.bean;

/**
 * What an order or top-up buys: a product (with coupon) or a recharge pack (product2), the
 * quantity, and the player's nickname for purchase orders.
 */
public class PayProductItem {
    private int product_id;
    private int product2_id;
    private int coupon_id;
    private int quantity;
    private String nickname;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getProduct2_id() {
        return product2_id;
    }

    public void setProduct2_id(int product2_id) {
        this.product2_id = product2_id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
