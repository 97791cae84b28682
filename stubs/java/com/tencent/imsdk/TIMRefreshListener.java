// Stand-in for the Tencent IM SDK's TIMRefreshListener: told when the first sync after login is done.
package com.tencent.imsdk;

public interface TIMRefreshListener {
    void onRefresh();
}
