package com.cyveto.coplay.timchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.ProfileCache;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.tencent.imsdk.TIMUserProfile;

import java.util.Calendar;
import java.util.List;

/**
 * Conversation list adapter. Order and customer service rows get fixed names and icons; other rows
 * take their name and avatar from ProfileCache.
 */
public final class ConversationAdapter
        extends ArrayAdapter<Conversation>
{
    private final String tag = "ConversationAdapter";
    private View itemView;
    private ConversationAdapter.ConversationViewHolder holder;
    private int layoutId = R.layout.item_conversation;

    public ConversationAdapter(Context context, List<Conversation> conversations)
    {
        super(context, R.layout.item_conversation, conversations);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView != null)
        {
            itemView = convertView;
            holder = (ConversationAdapter.ConversationViewHolder)itemView.getTag();
        }
        else
        {
            itemView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder = new ConversationAdapter.ConversationViewHolder();
            holder.nameView = ((TextView)itemView.findViewById(R.id.name));
            holder.avatarView = ((ImageView)itemView.findViewById(R.id.avatar));
            holder.lastMessageView = ((TextView)itemView.findViewById(R.id.last_message));
            holder.timeView = ((TextView)itemView.findViewById(R.id.message_time));
            holder.unreadView = ((TextView)itemView.findViewById(R.id.unread_num));
            itemView.setTag(holder);
        }
        // A null item returns the row without binding.
        Conversation conversation = getItem(position);
        if (conversation == null) {
            return itemView;
        }
        String lastMessage = conversation.getLastMessage();
        if (Conversation.ChatUserType.order == conversation.getUserType())
        {
            holder.nameView.setText(R.string.msg_order);
            holder.avatarView.setImageResource(R.drawable.msg_order);
            // An order or customer row with no last message shows a fixed placeholder text
            // instead.
            if (TextUtils.isEmpty(lastMessage)) {
                lastMessage = getContext().getString(R.string.no_order_msg);
            }
        }
        else if (Conversation.ChatUserType.customer == conversation.getUserType())
        {
            holder.nameView.setText(R.string.msg_customer);
            holder.avatarView.setImageResource(R.drawable.msg_customer);
            if (TextUtils.isEmpty(lastMessage)) {
                lastMessage = getContext().getString(R.string.no_customer_msg);
            }
        }
        else
        {
            // Only profiles already in the cache are shown; nothing is fetched here.
            TIMUserProfile profile = ProfileCache.getInstance().getProfile(conversation.getIdentifier());
            if (profile != null)
            {
                holder.nameView.setText(profile.getNickName());
                ImageLoader.displayCircleImage(holder.avatarView, profile.getFaceUrl(), R.drawable.userhead);
            }
        }
        holder.lastMessageView.setText(lastMessage);
        long seconds = conversation.getTimestamp();
        String timeText;
        int sameYear;
        // Relative time within the last week, otherwise an absolute date
        if (seconds == 0L) {
            timeText = "";
        } else {
            // The buckets treat the difference as seconds. For example, 45 gives "刚刚", 150 gives
            // "2分钟前", 7200 gives "2小时前", and 604800 is still "7天前". A negative difference falls
            // through to an absolute date.
            long diff = TimeUtils.currentTimeSeconds() - seconds;
            if ((60L > diff) && (diff >= 0L)) {
                timeText ="刚刚";
            } else if ((60L <= diff) && (diff < 3600L)) {
                timeText =(diff / 60L + "分钟前");
            } else if ((3600L <= diff) && (diff < 86400L)) {
                timeText =(diff / 3600L + "小时前");
            } else if ((86400L <= diff) && (diff <= 604800L)) {
                timeText =(diff / 86400L + "天前");
            } else {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The year is read from the first four characters of the formatted date. A date in
                // the current year drops the year. The timestamp is in seconds, formatTime takes
                // milliseconds.
                if (Integer.parseInt(TimeUtils.formatTime(seconds * 1000L, "yyyy-MM-dd").substring(0, 4)) == year) {
                    sameYear = 1;
                } else {
                    sameYear =  0;
                }
                if (sameYear!= 0) {
                    timeText =TimeUtils.formatTime(seconds * 1000L, "MM-dd HH:mm");
                } else {
                    timeText =TimeUtils.formatTime(seconds * 1000L, "yyyy-MM-dd HH:mm");
                }
            }
        }
        holder.timeView.setText(timeText);
        long unreadCount = conversation.getUnreadCount();
        // INVISIBLE keeps the badge's space in the layout, so the row does not shift
        // when counts appear.
        if (unreadCount <= 0L) {
            holder.unreadView.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            String unreadText = String.valueOf(unreadCount);
            // For example, 1 to 9 use the point1 background. 10 and up use point2, and anything
            // above 99 shows the time_more string instead of the number.
            if (unreadCount < 10L) {
                holder.unreadView.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
            } else {
                holder.unreadView.setBackground(getContext().getResources().getDrawable(R.drawable.point2));
                if (unreadCount > 99L) {
                    unreadText = getContext().getResources().getString(R.string.time_more);
                }
            }
            holder.unreadView.setText(unreadText);
        }
        return itemView;
    }

    public final class ConversationViewHolder
    {
        public TextView nameView;
        public ImageView avatarView;
        public TextView lastMessageView;
        public TextView timeView;
        public TextView unreadView;

        public ConversationViewHolder() {}
    }
}
