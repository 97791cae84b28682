package com.cyveto.coplay.order.bean;

import java.io.Serializable;

/**
 * There are no setters or constructor, so fields stay null unless deserialization fills them.
 */
public class OrderBriefItem implements Serializable{
    private String name;
    private String option;
    private String partition;
    private String skill;

    public final String getName() {
        return name;
    }


    public final String getOption() {
        return option;
    }

    public final String getPartition() {
        return partition;
    }

    public final String getSkill() {
        return skill;
    }

    /**
     * The order's title is its skill, the subtitle its option.
     */
    public final String getTitle() {
        return skill;
    }

    public final String getSubTitle() {
        return option;
    }

    /**
     * Taker lists show the skill as category and the option as type.
     */
    public final String getCategory() {
        return skill;
    }

    public final String getType() {
        return option;
    }

    /**
     * The buyer's nickname in the game, and the partition (area) the order is played in.
     */
    public final String getNick() {
        return name;
    }

    public final String getArea() {
        return partition;
    }
}
