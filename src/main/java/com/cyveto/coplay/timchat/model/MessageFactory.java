package com.cyveto.coplay.timchat.model;

import com.tencent.imsdk.TIMMessage;

/**
 * Makes the chat row for an IM message from its first element, or null for a message it cannot show.
 */
public final class MessageFactory {

    private MessageFactory() {
    }

    public static ChatMessage getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        switch (message.getElement(0).getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
