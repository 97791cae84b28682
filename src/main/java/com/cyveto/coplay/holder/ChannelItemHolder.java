/*
 * Shows one channel entry as an icon and a name, and routes a tap by the item's kind: the "all"
 * entry opens the channel list, a channel entry opens its detail page, and a one-item entry opens
 * order placement with a null argument.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ChannelItem;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.home.ChannelDetailActivity;
import com.cyveto.coplay.home.ChannelsActivity;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.glide.ImageLoader;

/**
 * 频道展示项
 */
public class ChannelItemHolder extends BaseHolder {

    TextView nameView;
    ImageView iconView;

    public ChannelItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    @Override
    protected final void bindData(Object obj) {
        // There is no null check here, so the object passed in must be a non-null ChannelItem.
        ChannelItem item = (ChannelItem) obj;

        nameView.setText(item.getName());
        ImageLoader.displayImage(iconView, item.getIcon(),
                R.drawable.shape_circle_bg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The checks run in this order, so an item with several flags set follows the first one
        // that matches, and an item that matches none does nothing on tap.
        if (((ChannelItem) data).isAllItem()) {
            ChannelsActivity.start(v.getContext());
        } else if (((ChannelItem) data).isChannelItem()) {
            ChannelDetailActivity.start(v.getContext(), (NaviItem) data);
        } else if (((ChannelItem) data).isOneItem()) {
            PlaceOrderActivity.start(v.getContext(), null);
        }
    }
}
