/*
 * Adapter base that keeps one list of items and counts from it, leaving view creation and binding
 * to subclasses.
 */
package com.cyveto.sports.common.base;

import android.support.v7.widget.RecyclerView;

import com.cyveto.sports.common.holder.BaseHolder;

import java.util.List;

public abstract class BaseDataAdapter<DATA> extends RecyclerView.Adapter<BaseHolder> {

    private List<DATA> items;

    /**
     * Null is ignored and the old list stays shown; otherwise the list reference itself is stored,
     * not copied, and a full refresh is posted.
     */
    public final void setItems(List<DATA> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public final DATA getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
