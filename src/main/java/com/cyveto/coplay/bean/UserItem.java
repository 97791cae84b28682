package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.cyveto.sports.common.bean.BaseItem;

import java.util.List;

/**
 * A user as the server sends it. birthday is in unix seconds and gender is "male" or "female".
 * tagColor is not from the server: a list cell stores the colour it picked for the tags here.
 */
public class UserItem extends BaseItem {
    private static final String FEMALE = "female";
    private String name;
    private String avatar;
    private long birthday;
    private String gender;
    private String brief;
    private List<TagItem> tags;
    private transient int tagColor;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getBrief() {
        return brief;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public int getTagColor() {
        return tagColor;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    /**
     * Only the gender "female" counts; null or any other value is not female.
     */
    public boolean isFemale() {
        return TextUtils.equals(gender, FEMALE);
    }

    /**
     * Name of the first platform tag, or null when there is none.
     */
    public String getPlatFTag() {
        if (tags != null) {
            for (TagItem tag : tags) {
                if (tag != null && tag.isPlatF()) {
                    return tag.getName();
                }
            }
        }
        return null;
    }

    /**
     * Name of the first special tag, or null when there is none.
     */
    public String getSpecialTag() {
        if (tags != null) {
            for (TagItem tag : tags) {
                if (tag != null && tag.isSpecial()) {
                    return tag.getName();
                }
            }
        }
        return null;
    }
}
