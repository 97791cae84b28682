/*
 * Shows a block heading: initView looks up the title TextView once, and bindData casts the item to
 * BlockItem and copies its title in; any other item type throws ClassCastException.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.holder.BaseHolder;

public final class BlockTitleHolder extends BaseHolder {
    private TextView titleView;

    public BlockTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public final void bindData(Object data) {
        BlockItem item = (BlockItem) data;
        titleView.setText(item.getTitle());
    }
}
