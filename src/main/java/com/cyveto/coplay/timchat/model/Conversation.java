/*
 * Base for a chat conversation identified by an identifier together with a TIM conversation type.
 * Subclasses supply loading, the unread count, the last message text and the timestamp. equals and
 * hashCode both use the identifier and the type, so conversations of the same class with the same
 * pair collapse in hash-based sets. compareTo puts newer timestamps first, except that order-type
 * conversations and identifiers ChatUtils treats as special always report greater.
 */
package com.cyveto.coplay.timchat.model;

import android.content.Context;

import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.tencent.imsdk.TIMConversationType;

public abstract class Conversation implements Comparable {
    protected String identifier;
    protected TIMConversationType conversationType;

    public final String getIdentifier() {
        return this.identifier;
    }

    public abstract void load(Context context);

    public abstract long getUnreadCount();

    public abstract String getLastMessage();

    public abstract long getTimestamp();

    /**
     * Defaults to none; a subclass returning order changes how compareTo ranks it.
     */
    public Conversation.ChatUserType getUserType() {
        return Conversation.ChatUserType.none;
    }

    @Override
    public boolean equals(Object other) {
        boolean res = true;
        if (this != other) {
            // Comparing exact runtime classes means different subclasses are never equal, even
            // with the same identifier and type.
            if ((other == null) || (getClass() != other.getClass())) {
                res = false;
            } else {
                Conversation conversation = (Conversation) other;
                if (!this.identifier.equals(conversation.identifier)) {
                    res = false;
                } else if (this.conversationType != conversation.conversationType) {
                    res = false;
                }
            }
        }
        return res;
    }

    @Override
    public int hashCode() {
        return 31 * this.identifier.hashCode() + this.conversationType.hashCode();
    }

    @Override
    public int compareTo(Object other) {
        int res = 1;
        // Order conversations and special identifiers always compare as greater
        if ((Conversation.ChatUserType.order == getUserType()) || (ChatUtils.isSpecialIdentifier(this.identifier)))
            res = 1;
        else if (!(other instanceof Conversation)) {
            // A non-Conversation argument throws, but only after the order and special checks have
            // let it through.
            throw new ClassCastException();
        } else {
            // diff is the other's timestamp minus this one. For example, this at 200 and other at
            // 100 gives -100, so the result is -1 and this sorts first. A later other gives a
            // positive diff and res stays 1.
            long diff = ((Conversation) other).getTimestamp() - getTimestamp();
            if (diff <= 0L) {
                res = diff < 0L ? -1 : 0;
            }
        }
        return res;
    }

    public enum ChatUserType {
        none,
        user,
        order,
        customer;
    }
}
