package com.cyveto.coplay.bean;

import java.util.List;

/**
 * One page of the buyer's orders.
 */
public class OrderBillItem {
    private List<OrderItem> orders;

    public List<OrderItem> getOrders() {
        return orders;
    }
}
