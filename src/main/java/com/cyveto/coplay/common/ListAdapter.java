/*
 * Shows a list of HolderItem entries. Each entry's position field is its view type,
 * ViewHolderFactory builds a holder for that type, and each new holder gets the one shared click
 * listener.
 */
package com.cyveto.coplay.common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.holder.OnHolderClickListener;

public class ListAdapter extends BaseDataAdapter {

    private ViewHolderFactory factory = new ViewHolderFactory();

    private OnHolderClickListener holderConfig;

    /**
     * Set this before the list first creates holders; a holder keeps the listener it got when it
     * was created.
     */
    public final void setHolderConfig(OnHolderClickListener holderConfig){
        this.holderConfig = holderConfig;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item must be a HolderItem, or this cast throws.
        return ((HolderItem) getItem(position)).position;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = ViewHolderFactory.createHolder(viewType, parent);
        // Holders are recycled, so the listener is attached once here rather than on every bind.
        holder.setListener(holderConfig);
        return holder;
    }

    public void bindHolder(BaseHolder holder, int position) {
        holder.bind((HolderItem)getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }
}
