// Stand-in for the Tencent IM SDK's TIMMessage: one message of a conversation, made locally to be sent or
// read from the stand-in server's sync answer.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    TIMConversation conversation;
    String sender;
    String id = "";
    /**
     * The server's sequence number, 0 until the server has stored the message.
     */
    long seq;
    long time;
    boolean self;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
        sender = TIMManager.getInstance().getLoginUser();
        self = true;
        time = System.currentTimeMillis() / 1000L;
    }

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int index) {
        return elems.get(index);
    }

    /**
     * Unix seconds: the server's time once stored, the local time before.
     */
    public long timestamp() {
        return time;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getMsgId() {
        return id;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /**
     * The cached profile of the sender, or one with only the identifier until profiles are fetched.
     */
    public TIMUserProfile getSenderProfile() {
        TIMUserProfile profile = TIMFriendshipManager.getInstance().getCached(sender);
        return profile != null ? profile : new TIMUserProfile(sender, "", "");
    }
}
