/*
 * Binds a list of image strings to RecyclerView rows. setImages stores the list and refreshes
 * every row, onCreateViewHolder inflates item_image into an ImageHolder, and onBindViewHolder
 * passes the string at each position to that holder.
 */
package com.cyveto.coplay.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.coplay.R;
import com.cyveto.coplay.holder.ImageHolder;

import java.util.List;

public final class ImageAdapter extends RecyclerView.Adapter {
    private List<String> images;

    /**
     * The cast holds because onCreateViewHolder creates only ImageHolder instances.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageHolder) holder).setData(images.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageHolder(v);
    }

    public final void setImages(List<String> images) {
        this.images = images;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setImages runs.
        return images == null ? 0 : images.size();
    }
}
