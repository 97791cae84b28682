// Stand-in for the Tencent IM SDK's TIMMessageReceipt: the peer of a conversation read my messages up to a time.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;

public class TIMMessageReceipt {
    private final TIMConversation conversation;
    private final long time;

    public TIMMessageReceipt(TIMConversation conversation, long time) {
        this.conversation = conversation;
        this.time = time;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * Unix seconds of the read.
     */
    public long getTimestamp() {
        return time;
    }
}
