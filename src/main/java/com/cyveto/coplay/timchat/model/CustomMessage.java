package com.cyveto.coplay.timchat.model;

import android.content.Context;

import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A custom message. The server's order notices (from the order account) carry JSON data
 * {"title", "brief", "order_id", "status"} and the title as description.
 */
public class CustomMessage extends ChatMessage {
    private Type type = Type.INVALID;
    private String desc = "";
    private String title = "";
    private String brief = "";
    private String orderId = "";
    private String status = "";

    public CustomMessage(TIMMessage message) {
        super(message);
        if (message.getElementCount() == 0 || !(message.getElement(0) instanceof TIMCustomElem)) {
            return;
        }
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        desc = elem.getDesc();
        try {
            JSONObject data = new JSONObject(new String(elem.getData(), Charset.forName("UTF-8")));
            if (data.has("title")) {
                type = Type.ORDER;
                title = data.optString("title");
                brief = data.optString("brief");
                orderId = data.optString("order_id");
                status = data.optString("status");
            }
        } catch (JSONException e) {
            // Not JSON: an invalid custom message, shown by its description.
        }
    }

    public final Type getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getBrief() {
        return brief;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final String getStatus() {
        return status;
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder holder, Context context) {
        showText(holder, context, getSummary());
    }

    @Override
    public String getSummary() {
        return desc.isEmpty() ? title : desc;
    }

    public enum Type {
        ORDER,
        TYPING,
        INVALID
    }
}
