/*
 * Shows order notification items in a RecyclerView, each row with a title, a brief text and a time
 * label. onCreateViewHolder inflates item_chat_order, and onBindViewHolder fills the row from the
 * item at that position. setItems replaces the whole list and refreshes the view. addItem only
 * appends and does not notify, so the caller has to trigger a refresh before the new row appears.
 */
package com.cyveto.coplay.timchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderMsgItem;
import com.cyveto.coplay.timchat.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class OrderMsgAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String tag = "OrderMsgAdapter";
    private Context context;
    /**
     * Created empty in the constructor and only cleared or appended to afterwards.
     */
    private List<OrderMsgItem> items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates OrderMsgViewHolder.
        OrderMsgAdapter.OrderMsgViewHolder orderMsgViewHolder = (OrderMsgAdapter.OrderMsgViewHolder)holder;
        OrderMsgItem orderMsgItem = items.get(position);
        orderMsgViewHolder.titleView.setText(orderMsgItem.getTitle());
        orderMsgViewHolder.briefView.setText(orderMsgItem.getBrief());
        // The text is set either way, so a hidden label still holds the time.
        orderMsgViewHolder.timeView.setVisibility(orderMsgItem.getMessage().hasTime() ? View.VISIBLE : View.GONE);
        // The timestamp comes from the wrapped TIM message and is formatted by
        // TimeUtils.getChatTimeStr.
        orderMsgViewHolder.timeView.setText(TimeUtils.getChatTimeStr(orderMsgItem.getMessage().getTimMessage().timestamp()));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false so the RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        return new OrderMsgAdapter.OrderMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_order, parent, false));
    }

    public OrderMsgAdapter(Context context)
    {
        this.context = context;
        items = new ArrayList();
    }

    @Override
    public final int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    public final void setItems(List<OrderMsgItem> newItems)
    {
        // The contents are copied into the adapter's own list, so later changes to newItems do
        // not reach the adapter. A null newItems throws.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * No notify call follows, so the RecyclerView keeps the old count until something else
     * notifies it.
     */
    public final void addItem(OrderMsgItem item)
    {
        items.add(item);
    }

    public final class OrderMsgViewHolder
            extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView briefView;
        public TextView timeView;
        public View layoutView;

        public OrderMsgViewHolder(View view)
        {
            super(view);
            titleView = ((TextView)view.findViewById(R.id.tv_title));
            briefView = ((TextView)view.findViewById(R.id.tv_brief));
            timeView = ((TextView)view.findViewById(R.id.systemTime));
            layoutView = view.findViewById(R.id.msg_layout);
        }
    }
}
