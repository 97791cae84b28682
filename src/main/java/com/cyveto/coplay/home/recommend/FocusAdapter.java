/*
 * Drives the focus-image carousel: setSlides swaps the list and refreshes, and with two or more
 * slides the adapter reports a near-endless item count and maps each adapter position back onto a
 * slide so scrolling wraps around.
 */
package com.cyveto.coplay.home.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.SlideItem;
import com.cyveto.coplay.holder.FocusSingleHolder;

import java.util.List;

public final class FocusAdapter extends RecyclerView.Adapter {

    private List<SlideItem> slides;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 无限循环
        int valid = position % slides.size();

        FocusSingleHolder focusSingleHolder = (FocusSingleHolder) holder;
        focusSingleHolder.setData(slides.get(valid));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_focus_single, parent, false);
        return new FocusSingleHolder(view);
    }

    public final void setSlides(List<SlideItem> slides) {
        this.slides = slides;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (this.slides == null) {
            return 0;
        } else if (this.slides.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }
}
