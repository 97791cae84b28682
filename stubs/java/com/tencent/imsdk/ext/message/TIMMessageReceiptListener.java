// Stand-in for the Tencent IM SDK's TIMMessageReceiptListener: peers read my messages.
package com.tencent.imsdk.ext.message;

import java.util.List;

public interface TIMMessageReceiptListener {
    void onRecvReceipt(List<TIMMessageReceipt> list);
}
