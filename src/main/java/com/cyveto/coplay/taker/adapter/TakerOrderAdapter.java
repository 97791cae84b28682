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
	private int type;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
		bindHolder((BaseHolder) paramViewHolder, paramInt);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createHolder(paramViewGroup, paramInt);
	}

	/**
	 * The type given here stays fixed for the adapter's life and is handed to every holder.
	 */
	public TakerOrderAdapter(int paramInt) {
		this.type = paramInt;
	}

	/**
	 * As in TakerRecyclerAdapter, the item's position field serves as the view type.
	 */
	@Override
	public final int getItemViewType(int paramInt) {
		return ((HolderItem)getItem(paramInt)).position;
	}

	@Override
	public final BaseHolder createHolder(ViewGroup paramViewGroup, int paramInt) {
		// The cast below requires the factory to return a TakerOrderHolder for every view type in
		// this list, or it throws ClassCastException.
		BaseHolder localBaseHolder = ViewHolderFactory.createHolder(paramInt, paramViewGroup);
		((TakerOrderHolder) localBaseHolder).setPosition(this.type);
		return localBaseHolder;
	}

	@Override
	public final void bindHolder(BaseHolder paramBaseHolder, int paramInt) {
		HolderItem holderItem = (HolderItem)getItem(paramInt);
		((TakerOrderHolder) paramBaseHolder).setPosition(this.type);
		paramBaseHolder.bind(holderItem, paramInt);
	}
}
