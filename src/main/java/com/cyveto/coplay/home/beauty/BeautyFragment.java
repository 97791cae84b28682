/*
 * Turns a channel's user list into rows for the item_beauty layout, stamping each user with the
 * skill ID given at construction; fetching and paging come from ChannelContentLoader.
 */
package com.cyveto.coplay.home.beauty;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.home.ChannelContentLoader;
import com.cyveto.sports.common.bean.From;
import com.cyveto.sports.common.holder.HolderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 美女（拿手好戏）
 */
public final class BeautyFragment extends ChannelContentLoader {

    private long showSkillId;   // 拿手好戏ID

    public BeautyFragment(String masks, long showSkillId, From from) {
        super(masks, from);
        this.showSkillId = showSkillId;
    }

    @Override
    protected final List<HolderItem> convertContents(List<ExUserItem> exUserItems) {
        List<HolderItem> holderItems = null;
        if (exUserItems != null) {
            holderItems = new ArrayList<>();
            for (ExUserItem utb : exUserItems) {
                utb.setShowSkillId(showSkillId);
                HolderItem holderItem = new HolderItem(R.layout.item_beauty);
                holderItem.setData(utb);
                holderItem.setFrom(from);
                holderItems.add(holderItem);
            }
        }
        return holderItems;
    }
}
