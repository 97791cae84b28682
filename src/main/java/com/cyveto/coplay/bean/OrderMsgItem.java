package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.cyveto.coplay.timchat.model.ChatMessage;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

/**
 * An order notice from the order account. The notice is a custom element whose data is JSON
 * with "title" and "brief"; a message without such an element, or with neither text, is not
 * valid and is not listed.
 */
public class OrderMsgItem {
    private final ChatMessage message;
    private String title;
    private String brief;

    public OrderMsgItem(ChatMessage message) {
        this.message = message;
        TIMMessage timMessage = message == null ? null : message.getTimMessage();
        if (timMessage == null) {
            return;
        }
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            TIMElem elem = timMessage.getElement(i);
            if (elem != null && elem.getType() == TIMElemType.Custom) {
                byte[] data = ((TIMCustomElem) elem).getData();
                if (data == null) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(new String(data, "UTF-8"));
                    title = json.optString("title");
                    brief = json.optString("brief");
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public boolean isValid() {
        return message != null && !(TextUtils.isEmpty(title) && TextUtils.isEmpty(brief));
    }
}
