/*
 * Chat row for a text message, made either from a received IM message or, by the String
 * constructor, as a new one-element message to send; its text is both the bubble and the summary.
 */
package com.cyveto.coplay.timchat.model;

import android.content.Context;

import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

/**
 * A text message; emoji are characters of the text.
 */
public class TextMessage extends ChatMessage {

    public TextMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message to send.
     */
    public TextMessage(String text) {
        super(new TIMMessage());
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    /**
     * Joins the text of every text element in order, skipping others; for example elements "hi "
     * and "there" give "hi there".
     */
    public final String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        return text.toString();
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder holder, Context context) {
        showText(holder, context, getText());
    }

    @Override
    public String getSummary() {
        return getText();
    }
}
