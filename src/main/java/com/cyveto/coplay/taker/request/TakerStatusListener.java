/*
 * Callback pair for TakerStatusRequest, giving the parsed status item on success and the NetError
 * on failure.
 */
package com.cyveto.coplay.taker.request;

import com.cyveto.coplay.taker.bean.TakerPushItem;
import com.cyveto.sports.common.bean.NetError;

public abstract interface TakerStatusListener {
	public abstract void onStatusLoaded(TakerPushItem item);

	public abstract void onStatusFailed(NetError error);
}
