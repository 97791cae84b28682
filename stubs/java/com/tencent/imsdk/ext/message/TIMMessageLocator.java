// Stand-in for the Tencent IM SDK's TIMMessageLocator: names one stored message (by its server id).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
    final String msgId;

    TIMMessageLocator(String msgId) {
        this.msgId = msgId;
    }
}
