/*
 * Adapts a list of holder items to a RecyclerView and tracks one optionally selected row for the
 * order-match holders. Each item's position field acts as its view type, which the holder factory
 * turns into a holder. The adapter registers itself with each order-match holder as both state and
 * selection listener. It forwards countdown ticks to the listener passed to its constructor, and
 * toggles the selected row, redrawing every row afterwards.
 */
package com.cyveto.coplay.order;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.coplay.holder.OrderMatchKingHolder;
import com.cyveto.coplay.holder.OrderMatchOtherHolder;
import com.cyveto.coplay.order.listener.ItemQuantity;
import com.cyveto.coplay.order.listener.OrderCountdownListener;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

/**
 * The selected row is shared state: holders change it through setQuantity and read it through
 * getQuantity.
 */
public final class OrderAdapter extends BaseDataAdapter implements OrderCountdownListener, ItemQuantity {
    private OrderCountdownListener listener;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public OrderAdapter(OrderCountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own position field, not its adapter index, so items with
        // equal values share a holder kind.
        return ((HolderItem) getItem(position)).position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseHolder baseHolder = (BaseHolder) holder;
        baseHolder.bind((HolderItem) getItem(position), position);
    }


    private ViewHolderFactory holderFactory = new ViewHolderFactory();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type from getItemViewType, despite its name.
        BaseHolder baseHolder = holderFactory.createHolder(position, parent);
        // Only the two order-match holder kinds are wired to this adapter; other holders get no
        // listeners.
        if (baseHolder instanceof OrderMatchOtherHolder) {
            ((OrderMatchOtherHolder) baseHolder).setStateListener(this);
            ((OrderMatchOtherHolder) baseHolder).setSelectionListener(this);
        } else if (baseHolder instanceof OrderMatchKingHolder) {
            ((OrderMatchKingHolder) baseHolder).setStateListener(this);
            ((OrderMatchKingHolder) baseHolder).setSelectionListener(this);

        }
        return baseHolder;
    }

    @Override
    public void setQuantity(int position) {
        // Toggles the selection. If row 3 is selected, setQuantity(3) clears it to -1, while
        // setQuantity(5) moves it to 5.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        // Rebinds all rows so the old and the new selected row both redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getQuantity() {
        return selectedPosition;
    }

    @Override
    public void onCountdownTick(int position, long duration) {
        // Ticks are dropped when the adapter was built with a null listener.
        if(listener != null) {
            listener.onCountdownTick(position, duration);
        }
    }
}
