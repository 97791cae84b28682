/*
 * Wraps a MatchOtherHolder, created from the included layout, with a selection icon for picking
 * one row. The ItemQuantity from setStateListener holds the chosen position. bindData selects the
 * icon when getQuantity() equals this row's position, and a tap writes this position back. Each
 * bind also passes the item, the position and the OrderCountdownListener down to the inner holder,
 * so both listeners must be set before binding to reach it.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.order.listener.ItemQuantity;
import com.cyveto.coplay.order.listener.OrderCountdownListener;
import com.cyveto.sports.common.holder.BaseHolder;

public class OrderMatchOtherHolder extends BaseHolder {
    private ImageView selectView;
    private Context context;

    private OrderCountdownListener selectionListener;
    private ItemQuantity stateListener;
    private MatchOtherHolder otherHolder;

    public OrderMatchOtherHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        selectView = (ImageView) itemView.findViewById(R.id.iv_state_select);
        selectView.setOnClickListener(this);

        otherHolder = new MatchOtherHolder(itemView.findViewById(R.id.other_include_layout));
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        // Nothing is updated for a null item, and without a stateListener the icon keeps its
        // previous state.
        if (item != null) {
            if (stateListener != null)
                selectView.setSelected(stateListener.getQuantity() == position);

            otherHolder.setData(item);
            otherHolder.setPosition(position);
            otherHolder.setListener(selectionListener);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_state_select:
                // Toggling is local: a second tap clears the icon here but still stores this
                // position, and other rows only reflect the change after a rebind.
                selectView.setSelected(!selectView.isSelected());
                if (stateListener != null)
                    stateListener.setQuantity(position);
                break;

        }
    }

    public final void setSelectionListener(OrderCountdownListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public final void setStateListener(ItemQuantity stateListener) {
        this.stateListener = stateListener;
    }
}
