/*
 * Untyped adapter base that stores a list and binds each position by handing its item to the
 * holder's setData.
 */
package com.cyveto.sports.common.base;

import android.support.v7.widget.RecyclerView;

import com.cyveto.sports.common.holder.BaseHolder;

import java.util.List;

public abstract class BaseListAdapter<DATA> extends RecyclerView.Adapter {

    private List<DATA> items;

    /**
     * Subclasses must create BaseHolder instances, since every holder is cast to BaseHolder here
     * and any other type throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).setData(items.get(position));
    }

    public final void setItems(List<DATA> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
