/*
 * Runnable that re-reads the stored coin value and redraws the activity's balance text.
 */
package com.cyveto.coplay.pay.ui;

final class PropertyRefreshTask implements Runnable {
    final ReChargeActivity activity;

    PropertyRefreshTask(ReChargeActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        activity.updateBalance();
    }
}
