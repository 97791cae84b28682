package com.cyveto.coplay.timchat.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

/**
 * A chat row made from one IM message. Subclasses fill the bubble; the row frame (time, side, avatar from
 * ProfileCache, sending state, read receipt) is shown here.
 */
public abstract class ChatMessage {
    /**
     * A message more than this many seconds after the one before it shows its time.
     */
    public static final long TIME_GAP = 300L;
    protected final TIMMessage message;
    private boolean hasTime = true;

    public ChatMessage(TIMMessage message) {
        this.message = message;
    }

    public final TIMMessage getTimMessage() {
        return message;
    }

    public final boolean isSelf() {
        return message.isSelf();
    }

    public final boolean hasTime() {
        return hasTime;
    }

    /**
     * The time shows on the first message and on one sent more than TIME_GAP seconds after the previous.
     */
    public final void setPreviousMessage(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    public abstract void showMessage(ChatAdapter.ChatViewHolder holder, Context context);

    /**
     * The text shown for the message in the conversation list and notifications.
     */
    public abstract String getSummary();

    /**
     * Shows the row frame and returns the emptied bubble of the message's side.
     */
    protected final RelativeLayout getBubbleView(ChatAdapter.ChatViewHolder holder, Context context) {
        holder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        holder.systemMessage.setText(TimeUtils.getChatTimeStr(message.timestamp()));
        holder.leftPanel.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        holder.rightPanel.setVisibility(isSelf() ? View.VISIBLE : View.GONE);
        holder.rightDesc.setVisibility(View.GONE);
        RelativeLayout bubble;
        if (isSelf()) {
            ImageLoader.displayCircleImage(holder.rightAvatar,
                    ProfileCache.getInstance().getFaceUrl(message.getSender()), R.drawable.userhead);
            TIMMessageStatus status = message.status();
            holder.sendingProgress.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
            holder.sendError.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
            holder.readState.setVisibility(status == TIMMessageStatus.SendSucc ? View.VISIBLE : View.GONE);
            holder.readState.setText(new TIMMessageExt(message).isPeerReaded() ? R.string.chat_read : R.string.chat_unread);
            bubble = holder.rightMessage;
        } else {
            if (Conversation.ChatUserType.customer == ChatUtils.getUserType(message.getSender())) {
                holder.leftAvatar.setImageResource(R.drawable.msg_customer);
            } else {
                ImageLoader.displayCircleImage(holder.leftAvatar,
                        ProfileCache.getInstance().getFaceUrl(message.getSender()), R.drawable.userhead);
            }
            bubble = holder.leftMessage;
        }
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
        return bubble;
    }

    /**
     * Shows the row with the given text as the bubble.
     */
    protected final void showText(ChatAdapter.ChatViewHolder holder, Context context, String text) {
        RelativeLayout bubble = getBubbleView(holder, context);
        TextView textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(ContextCompat.getColor(context, isSelf() ? R.color.chat_text_self : R.color.chat_text_other));
        textView.setText(text);
        bubble.addView(textView);
    }
}
