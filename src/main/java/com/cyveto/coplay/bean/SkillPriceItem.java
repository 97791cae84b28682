package com.cyveto.coplay.bean;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One skill of an anchor with its price in coins (hundredths), its icon, its tag colour (hex
 * without '#'), how many orders and comments it has and the comment tags.
 */
public class SkillPriceItem extends SkillItem {
    private String icon;
    private long coins;
    private int order;
    private int comment;
    private String bgcolor;
    @SerializedName("comment_segments")
    private List<ExInfo.CommentSegment> commentSegments;

    public String getIcon() {
        return icon;
    }

    public int getOrder() {
        return order;
    }

    public int getComment() {
        return comment;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public List<ExInfo.CommentSegment> getCommentSegments() {
        return commentSegments;
    }

    /**
     * Formats coins in hundredths with two decimals, for example 1234 becomes "12.34".
     */
    @SuppressLint("DefaultLocale")
    public String getCoinsYuan() {
        return String.format("%1$.2f", coins * 1.0 / 100);
    }
}
