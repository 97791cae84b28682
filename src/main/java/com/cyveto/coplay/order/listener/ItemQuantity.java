/*
 * Contract for items whose integer quantity can be read and replaced.
 */
package com.cyveto.coplay.order.listener;

public interface ItemQuantity {
    int getQuantity();
    void setQuantity(int quantity);
}
