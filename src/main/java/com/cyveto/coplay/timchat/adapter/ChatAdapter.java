/*
 * Shows chat messages in a list view and reuses row views. getView either takes a recycled row
 * with the holder stored on it, or inflates item_message and caches its child views in a new
 * ChatViewHolder set as the view's tag. Drawing is handed to the ChatMessage at that position
 * through showMessage, which gets the holder and decides which views to fill or show. The itemView
 * and holder fields only carry the row of the current getView call, and the next call overwrites
 * them.
 */
package com.cyveto.coplay.timchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.model.ChatMessage;

import java.util.List;

public final class ChatAdapter
        extends ArrayAdapter<ChatMessage>
{
    private final String tag = "ChatAdapter";
    private View itemView;
    private ChatAdapter.ChatViewHolder holder;
    private int layoutId = R.layout.item_message;

    public ChatAdapter(Context context, List<ChatMessage> messages)
    {
        super(context, R.layout.item_message, messages);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView != null)
        {
            // A recycled row already carries the holder set when it was first inflated, so the
            // findViewById lookups run only once per row.
            itemView = convertView;
            holder = (ChatAdapter.ChatViewHolder)itemView.getTag();
        }
        else
        {
            // Inflating with a null parent means the root's XML layout params are not resolved
            // against the list.
            itemView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder = new ChatAdapter.ChatViewHolder();
            holder.leftAvatar = ((ImageView)itemView.findViewById(R.id.leftAvatar));
            holder.rightAvatar = ((ImageView)itemView.findViewById(R.id.rightAvatar));
            holder.leftMessage = ((RelativeLayout)itemView.findViewById(R.id.leftMessage));
            holder.rightMessage = ((RelativeLayout)itemView.findViewById(R.id.rightMessage));
            holder.leftPanel = ((RelativeLayout)itemView.findViewById(R.id.leftPanel));
            holder.rightPanel = ((LinearLayout)itemView.findViewById(R.id.rightPanel));
            holder.sendingProgress = ((ProgressBar)itemView.findViewById(R.id.sending));
            holder.sendError = ((ImageView)itemView.findViewById(R.id.sendError));
            holder.rightDesc = ((TextView)itemView.findViewById(R.id.rightDesc));
            holder.systemMessage = ((TextView)itemView.findViewById(R.id.systemMessage));
            holder.readState = ((TextView)itemView.findViewById(R.id.readState));
            // Storing the holder as the tag is what lets a later call on the recycled row get it
            // back.
            itemView.setTag(holder);
        }
        // A position at or past getCount returns the row without binding, so it keeps whatever it
        // showed before.
        if (position < getCount()) {
            getItem(position).showMessage(holder, getContext());
        }
        return itemView;
    }

    /**
     * Holds one row's child views; which of the left, right and system views are visible is
     * decided in ChatMessage.showMessage, not here.
     */
    public final class ChatViewHolder
    {
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public LinearLayout rightPanel;
        public ProgressBar sendingProgress;
        public ImageView sendError;
        public TextView systemMessage;
        public TextView rightDesc;
        public TextView readState;
        
        public ChatViewHolder() { }
    }
}
