/*
 * Turns a channel's user list into rows for the item_genius layout, tagging each with the
 * inherited from value; unlike the beauty page it sets no skill ID on the users.
 */
package com.cyveto.coplay.home.genius;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.home.ChannelContentLoader;
import com.cyveto.sports.common.bean.From;
import com.cyveto.sports.common.holder.HolderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人没有拿手好戏
 */
public final class GeniusFragment extends ChannelContentLoader {

    public GeniusFragment(String masks, From from) {
        super(masks, from);
    }

    @Override
    protected final List<HolderItem> convertContents(List<ExUserItem> exUserItems) {
        List<HolderItem> holderItems = null;
        if (exUserItems != null) {
            holderItems = new ArrayList<>();
            for (ExUserItem utb : exUserItems) {
                HolderItem holderItem = new HolderItem(R.layout.item_genius);
                holderItem.setData(utb);
                holderItem.setFrom(from);
                holderItems.add(holderItem);
            }
        }
        return holderItems;
    }
}
