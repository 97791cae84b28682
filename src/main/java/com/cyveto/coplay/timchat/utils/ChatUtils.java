package com.cyveto.coplay.timchat.utils;

import android.text.TextUtils;

import com.cyveto.coplay.timchat.model.Conversation;
import com.tencent.qcloud.sdk.IMConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The special IM accounts named by the server's settings: the order account (order notices), the notice
 * account and the customer service accounts.
 */
public final class ChatUtils {

    private ChatUtils() {
    }

    /**
     * The customer service ids. IMConstant.customerUserIds holds one id, or the stored list as "[7, 8]".
     */
    public static List<String> getCustomerIds() {
        List<String> ids = new ArrayList<>();
        String value = IMConstant.customerUserIds;
        if (TextUtils.isEmpty(value)) {
            return ids;
        }
        for (String id : value.replace("[", "").replace("]", "").split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    public static boolean isOrderIdentifier(String identifier) {
        return !TextUtils.isEmpty(identifier) && TextUtils.equals(identifier, IMConstant.orderUserId);
    }

    public static boolean isCustomerIdentifier(String identifier) {
        return !TextUtils.isEmpty(identifier) && getCustomerIds().contains(identifier);
    }

    /**
     * Order, notice and customer service accounts get their own rows, not user rows.
     */
    public static boolean isSpecialIdentifier(String identifier) {
        return isOrderIdentifier(identifier) || isCustomerIdentifier(identifier)
                || (!TextUtils.isEmpty(identifier) && TextUtils.equals(identifier, IMConstant.systemUserId));
    }

    public static Conversation.ChatUserType getUserType(String identifier) {
        if (isOrderIdentifier(identifier)) {
            return Conversation.ChatUserType.order;
        }
        if (isCustomerIdentifier(identifier)) {
            return Conversation.ChatUserType.customer;
        }
        return Conversation.ChatUserType.user;
    }
}
