package com.cyveto.coplay.timchat.model;

import android.content.Context;

import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.ui.OrderMsgActivity;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

/**
 * A conversation list entry backed by an IM conversation: a user, the order account or customer service.
 */
public class NormalConversation extends Conversation {
    private final TIMConversation conversation;

    public NormalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.identifier = conversation.getPeer();
        this.conversationType = conversation.getType();
    }

    /**
     * Opens the conversation: order notices in OrderMsgActivity, everything else in ChatActivity.
     */
    @Override
    public void load(Context context) {
        if (ChatUserType.order == getUserType()) {
            OrderMsgActivity.start(context, identifier);
        } else {
            ChatActivity.start(context, identifier, conversationType);
        }
    }

    @Override
    public long getUnreadCount() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public String getLastMessage() {
        ChatMessage message = MessageFactory.getMessage(conversation.getLastMsg());
        return message == null ? "" : message.getSummary();
    }

    /**
     * Unix seconds of the last message, 0 when there is none.
     */
    @Override
    public long getTimestamp() {
        TIMMessage message = conversation.getLastMsg();
        return message == null ? 0L : message.timestamp();
    }

    @Override
    public ChatUserType getUserType() {
        return ChatUtils.getUserType(identifier);
    }
}
