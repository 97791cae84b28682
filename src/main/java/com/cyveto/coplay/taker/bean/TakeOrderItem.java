package com.cyveto.coplay.taker.bean;

import com.cyveto.coplay.bean.OrderItem;

import java.util.List;

/**
 * One page of the taker's orders or income bill.
 */
public class TakeOrderItem {
    private List<OrderItem> orders;

    public List<OrderItem> getOrders() {
        return orders;
    }
}
