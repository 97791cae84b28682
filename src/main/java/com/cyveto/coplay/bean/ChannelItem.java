package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A channel cell: a navigation item with an icon and the id of its group. Its type says what a
 * tap opens: "all" the channel list, "channel" the channel page, "one" the quick order page.
 */
public class ChannelItem extends NaviItem {
    private static final String ALL = "all";
    private static final String CHANNEL = "channel";
    private static final String ONE = "one";
    private String icon;
    @SerializedName("group_id")
    private int groupId;

    public String getIcon() {
        return icon;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isAllItem() {
        return TextUtils.equals(getType(), ALL);
    }

    public boolean isChannelItem() {
        return TextUtils.equals(getType(), CHANNEL);
    }

    public boolean isOneItem() {
        return TextUtils.equals(getType(), ONE);
    }
}
