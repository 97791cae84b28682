// Stand-in for the Tencent IM SDK's TIMOfflinePushToken: a vendor push token kept for the session.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long businessId;
    private final String token;

    public TIMOfflinePushToken(long businessId, String token) {
        this.businessId = businessId;
        this.token = token;
    }
}
