/*
 * Shows list items in a RecyclerView, using each item's own position field as the row's view type
 * and building rows through ViewHolderFactory. onCreateViewHolder and onBindViewHolder only
 * forward to createHolder and bindHolder. Both of those cast to TakerOrderHolder, so every view
 * type used with this adapter must produce that holder class. Both also push the adapter's type
 * into the holder.
 */
package com.cyveto.coplay.taker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.coplay.holder.TakerOrderHolder;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

public final class TakerOrderAdapter extends ListAdapter {
	private ViewHolderFactory factory = new ViewHolderFactory();
	/**
	 * Set once in the constructor and copied into holders on create and again on bind, so a
	 * recycled holder also carries it.
	 */
	private int type;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseHolder) holder, position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public TakerOrderAdapter(int type) {
		this.type = type;
	}

	@Override
	public final int getItemViewType(int position) {
		// The view type comes from the item's position field, not its list index; for example, an
		// item whose position is 3 is created with view type 3.
		return ((HolderItem)getItem(position)).position;
	}

	@Override
	public final BaseHolder createHolder(ViewGroup parent, int viewType) {
		// The holder gets this adapter's type right after creation, before anything is bound to
		// it.
		BaseHolder holder = ViewHolderFactory.createHolder(viewType, parent);
		((TakerOrderHolder) holder).setPosition(this.type);
		return holder;
	}

	@Override
	public final void bindHolder(BaseHolder holder, int position) {
		HolderItem holderItem = (HolderItem)getItem(position);
		((TakerOrderHolder) holder).setPosition(this.type);
		holder.bind(holderItem, position);
	}
}
