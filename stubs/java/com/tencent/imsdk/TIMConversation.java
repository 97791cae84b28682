// Stand-in for the Tencent IM SDK's TIMConversation: the messages exchanged with one peer, kept in server
// order, with the local read mark (unread count) and the time the peer last read my messages.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /**
     * Oldest first: stored messages by seq, messages not yet stored by the server at the end.
     */
    final List<TIMMessage> messages = new ArrayList<>();
    long readSeq;
    long peerReadTime;

    TIMConversation(TIMConversationType type, String peer, long readSeq) {
        this.type = type;
        this.peer = peer;
        this.readSeq = readSeq;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Unix seconds up to which the peer has read my messages (0 before any receipt).
     */
    public long getPeerReadTime() {
        return peerReadTime;
    }

    /**
     * Sends through the stand-in server; the message belongs to the conversation at once, with status
     * Sending until the server answers. The callback runs on the main thread.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(this, msg, callBack);
    }

    /**
     * Up to count messages older than last (the newest ones when last is null), newest first.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            if (end < 0) {
                end = 0;
            }
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        callBack.onSuccess(page);
    }

    public TIMMessage getLastMsg() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /**
     * The peer's messages stored after the local read mark.
     */
    public long getUnreadMessageNum() {
        long count = 0;
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage msg : messages) {
                if (!msg.self && msg.seq > readSeq) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Moves the read mark to the newest message and, when that read new messages of the peer, tells the
     * server, which gives the peer a read receipt.
     */
    public void setReadMessage() {
        TIMManager.getInstance().markRead(this);
    }

    /**
     * Puts a message at its place by seq; messages not yet stored stay last.
     */
    void add(TIMMessage msg) {
        msg.conversation = this;
        messages.remove(msg);
        int i = messages.size();
        if (msg.seq > 0) {
            while (i > 0 && (messages.get(i - 1).seq == 0 || messages.get(i - 1).seq > msg.seq)) {
                i--;
            }
        }
        messages.add(i, msg);
    }

    TIMMessage find(String id) {
        for (TIMMessage msg : messages) {
            if (msg.id.equals(id)) {
                return msg;
            }
        }
        return null;
    }
}
