/*
 * Stand-in for Umeng push's UMessage: a push message parsed from its JSON
 * {"msg_id": ..., "display_type": ..., "body": {"title", "text", "custom"}}; custom is the app's
 * own payload.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            custom = body.optString("custom");
        }
    }
}
