// Stand-in for the Tencent IM SDK's TIMConnListener: connection state of the IM session.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
