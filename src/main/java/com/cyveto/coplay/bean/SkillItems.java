package com.cyveto.coplay.bean;

import java.util.List;

/**
 * The list of all skills.
 */
public class SkillItems {
    private List<SkillItem> skills;

    public List<SkillItem> getSkills() {
        return skills;
    }
}
