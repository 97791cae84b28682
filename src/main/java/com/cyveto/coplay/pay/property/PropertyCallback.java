/*
 * Receives either the loaded AnchorPropertyItem or the NetError from a property fetch.
 */
package com.cyveto.coplay.pay.property;

import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.bean.NetError;

public interface PropertyCallback {
    void onPropertyError(NetError netError);

    void onPropertyLoaded(AnchorPropertyItem anchorPropertyItem);
}
