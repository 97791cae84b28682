/*
 * Shows a list of HolderItem entries, where each item's own position field picks its view type.
 * ViewHolderFactory builds the holder for that type. A MyOrderHolder also receives the order
 * action listener given to the constructor, and binding passes the item and its adapter position
 * to the holder.
 */
package com.cyveto.coplay.order.adapter;

import android.view.ViewGroup;

import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.coplay.holder.MyOrderHolder;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

public final class OrderAdapter extends BaseDataAdapter<HolderItem> {
    private ViewHolderFactory holderFactory;

    public OrderAdapter(MyOrderHolder.OrderActionListener listener) {
        holderFactory = new ViewHolderFactory();
        this.orderHolderListener = listener;
    }

    private MyOrderHolder.OrderActionListener orderHolderListener;

    @Override
    public int getItemViewType(int position) {
        // The item's position field is used here, not the adapter position, so items with the same
        // value share one holder type.
        return getItem(position).position;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The static factory call makes the holder. Only MyOrderHolder instances get the listener
        // below; other holder types are returned as built.
        BaseHolder holder = ViewHolderFactory.createHolder(viewType ,parent);
        if (holder instanceof MyOrderHolder) {
            ((MyOrderHolder)holder).setListener(orderHolderListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

}
