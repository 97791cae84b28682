/*
 * Callback contract for TakerOrderRequest, with one success and one failure method for each of
 * four operations: loading bills, accepting, refunding and confirming an order. The action
 * callbacks get back the id that was sent.
 */
package com.cyveto.coplay.taker.request;

import com.cyveto.coplay.taker.bean.TakeOrderItem;
import com.cyveto.sports.common.bean.NetError;

public abstract interface OrderActionListener {
	public abstract void onBillLoaded(TakeOrderItem item);

	public abstract void onBillFailed(NetError error);

	public abstract void onAccepted(String id);

	public abstract void onAcceptFailed(NetError error);

	public abstract void onRefunded(String id);

	public abstract void onRefundFailed(NetError error);

	public abstract void onConfirmed(String id);

	public abstract void onConfirmFailed(NetError error);
}
