/*
 * Holds every channel along with the groups they are listed under. Each ChannelItem's group id
 * points to one of these groups.
 */
package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.ChannelItem;

import java.util.List;

/**
 * All channels and the groups they are shown under.
 */
public class ChannelsUrlItem {
    private List<ChannelGroup> group;
    private List<ChannelItem> channels;

    public List<ChannelGroup> getGroup() {
        return group;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /**
     * Plain public fields; id is an int, the same type as ChannelItem.getGroupId.
     */
    public static class ChannelGroup {
        public int id;
        public String name;
    }
}
