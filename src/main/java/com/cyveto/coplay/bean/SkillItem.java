/*
 * Holds one skill: its id, name, unit, match-page style, selectable options, and the partitions
 * nested under extra. There are only getters, so values come from outside this class's code.
 * SkillPriceItem extends it with price and counts.
 */
package com.cyveto.coplay.bean;

import java.util.List;

/**
 * A skill with its unit (e.g. "局"), its match page style, its options and, in extra, the
 * partitions (areas) it can be played in.
 */
public class SkillItem {
    private long id;
    private String name;
    private String unit;
    private String style;
    private List<Option> options;
    /**
     * The partitions sit one level down, so a caller reaches them through
     * getExtra().getPartition() and must null-check extra first.
     */
    private Extra extra;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getStyle() {
        return style;
    }

    public List<Option> getOptions() {
        return options;
    }

    public Extra getExtra() {
        return extra;
    }

    public static class Option {
        private long id;
        private String name;
        private String icon;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * A partition is an area the skill can be played in, identified by id and shown by name.
     */
    public static class Partition {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Extra {
        private List<Partition> partition;

        public List<Partition> getPartition() {
            return partition;
        }
    }
}
