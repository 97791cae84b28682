/*
 * Holds the chosen skill, skill option and partition (each as an id and a name), plus a number, a
 * unit and a nickname, all as strings. It implements Serializable but declares no
 * serialVersionUID, so the default identifier is computed from the class shape. Adding, removing
 * or retyping members can therefore stop earlier serialized instances from loading.
 */
package com.cyveto.coplay.order.bean;

import java.io.Serializable;

public class MatchParamsItem implements Serializable{
    private String skillOptionId;
    private String skillOptionName;
    private String partId;
    private String partName;
    private String skillName;
    private String skillId;
    private String number;
    private String nickname;
    private String unit;

    public final String getUnit() {
        return unit;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * skillId has a setter but no getter in this class.
     */
    public final void setSkillId(String skillId) {
        this.skillId = skillId;
    }


    public final String getSkillOptionId() {
        return skillOptionId;
    }

    public final void setSkillOptionId(String skillOptionId) {
        this.skillOptionId = skillOptionId;
    }


    public final String getPartId() {
        return partId;
    }

    public final void setPartId(String partId) {
        this.partId = partId;
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getSkillName() {
        return skillName;
    }

    public final void setSkillName(String skillName) {
        this.skillName = skillName;
    }


    public final String getSkillOptionName() {
        return skillOptionName;
    }

    public final void setSkillOptionName(String skillOptionName) {
        this.skillOptionName = skillOptionName;
    }


    public final String getPartName() {
        return partName;
    }

    public final void setPartName(String partName) {
        this.partName = partName;
    }


    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
