/*
 * Renders a list of ChannelItem as rows bound through ChannelItemHolder and reuses each row's
 * holder through the view tag. setData replaces the list and the From source together and notifies
 * observers; a null list shows zero rows.
 */
package com.cyveto.coplay.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ChannelItem;
import com.cyveto.coplay.holder.ChannelItemHolder;
import com.cyveto.sports.common.bean.From;

import java.util.List;

public final class ChannelItemAdapter extends BaseAdapter {

    private List<ChannelItem> items;

    private From from;

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The caller's list is kept as given, so later changes to it only show up after another
     * notify.
     */
    public final void setData(List<ChannelItem> items, From from) {
        this.from = from;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Throws if items is null or position is out of range; getCount keeps the framework's
     * positions inside the list.
     */
    private ChannelItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChannelItemHolder channelItemHolder;
        // A new row is inflated against parent without being attached, and its holder is stored in
        // the tag so recycled rows can reuse it.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_item, parent, false);
            channelItemHolder = new ChannelItemHolder(view);
            view.setTag(channelItemHolder);
        } else {
            view = convertView;
            channelItemHolder = (ChannelItemHolder) view.getTag();
        }

        channelItemHolder.setData(getItemAt(position));
        // Every bind applies the current from, so recycled rows pick up a source changed by
        // setData.
        channelItemHolder.setFrom(from);

        return view;
    }
}
