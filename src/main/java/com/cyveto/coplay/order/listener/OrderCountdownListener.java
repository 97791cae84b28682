/*
 * Callback receiving a list position and a delay on each countdown tick.
 */
package com.cyveto.coplay.order.listener;

public interface OrderCountdownListener {
    void onCountdownTick(int position, long delay);
}
