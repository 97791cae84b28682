/*
 * Read-only Serializable bean: a string id and three integer ids for the skill, skill option and
 * skill partition. The getters expose the snake_case fields under camel-case names. No setters are
 * declared here.
 */
package com.cyveto.coplay.order.bean;

import java.io.Serializable;

public class OrderProductItem implements Serializable{
    private String id;
    private int skill_id;
    private int skill_option_id;
    private int skill_partition_id;

    public final int getSkillId() {
        return skill_id;
    }

    public final int getSkillOptionId() {
        return skill_option_id;
    }

    public final int getSkillPartitionId() {
        return skill_partition_id;
    }
}
