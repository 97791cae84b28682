// Stand-in for the Tencent IM SDK's TIMUserStatusListener: the session was ended by the server.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
