/*
 * Shows the title of a block item in a single text view.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.holder.BaseHolder;

public final class TitleHolder extends BaseHolder<BlockItem> {

	private TextView titleView;

	public TitleHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		titleView = (TextView) parent.findViewById(R.id.tv_title);
	}


	@Override
	public final void bindData(BlockItem data) {
		titleView.setText(data.getTitle());
	}


}
