/*
 * Binds BaseDataAdapter items to holders built by ViewHolderFactory, with each item's position
 * field used as its view type. Unlike TakerOrderAdapter, it sets no extra state on holders. It
 * casts each one to BaseHolder and calls bind with the item and its list index.
 */
package com.cyveto.coplay.taker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

public final class TakerRecyclerAdapter extends BaseDataAdapter {
	private ViewHolderFactory factory = new ViewHolderFactory();

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		HolderItem holderItem = (HolderItem)getItem(position);
		((BaseHolder)holder).bind(holderItem, position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ViewHolderFactory.createHolder(viewType, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		// An item whose position field is 2 is created with view type 2, whatever its index in the
		// list.
		return ((HolderItem)getItem(position)).position;
	}
}
