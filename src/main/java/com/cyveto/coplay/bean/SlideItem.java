package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.cyveto.sports.common.bean.BaseItem;
import com.google.gson.annotations.SerializedName;

/**
 * A slide of the recommend page. type "user" holds the anchor id in data (and may have a video),
 * type "html" holds the page url in data.
 */
public class SlideItem extends BaseItem {
    private static final String USER = "user";
    private static final String HTML = "html";
    private String title;
    private String brief;
    private String image;
    private String data;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("major_skill")
    private String majorSkill;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getImage() {
        return image;
    }

    public String getData() {
        return data;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMajorSkill() {
        return majorSkill;
    }

    public boolean isUser() {
        return TextUtils.equals(getType(), USER);
    }

    public boolean isHtml() {
        return TextUtils.equals(getType(), HTML);
    }
}
