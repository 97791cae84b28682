package com.cyveto.coplay.pay.bean;

import java.io.Serializable;

/**
 * What is being ordered, carried from the anchor or match page to the order and pay pages: the
 * anchor (id, name, image), the skill text and id, the count and its unit, the area, the chosen
 * option and partition ids (as strings, "" when none) and the player's nickname.
 */
public class PayParamsItem implements Serializable {
    private long anchorId;
    private String name;
    private String imageUrl;
    private String skill;
    private long skillId;
    private int num;
    private String unit;
    private String area;
    private String skillOptionId;
    private String skillPartitionId;
    private String nickname;

    public long getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSkillOptionId() {
        return skillOptionId;
    }

    public void setSkillOptionId(String skillOptionId) {
        this.skillOptionId = skillOptionId;
    }

    public String getSkillPartitionId() {
        return skillPartitionId;
    }

    public void setSkillPartitionId(String skillPartitionId) {
        this.skillPartitionId = skillPartitionId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
