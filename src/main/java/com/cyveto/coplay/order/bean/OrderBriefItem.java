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
}
