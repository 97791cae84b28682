// Stand-in for the Tencent IM SDK's TIMMessageExt: message facts beyond the base class (locator match, read
// by the peer).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && !msg.getMsgId().isEmpty() && msg.getMsgId().equals(locator.msgId);
    }

    /**
     * True for a stored message of mine that the peer has read (the server's receipt time is not older).
     */
    public boolean isPeerReaded() {
        return msg.isSelf() && msg.getMsgId().length() > 0 && msg.getConversation() != null
                && msg.getConversation().getPeerReadTime() >= msg.timestamp();
    }
}
