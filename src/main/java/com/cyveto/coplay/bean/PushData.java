package com.cyveto.coplay.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A push message: title, brief, icon, task id and a type ("activity", "user", "channel",
 * "start") whose target is in data.
 */
public class PushData implements Serializable {
    private String title;
    private String brief;
    private String icon;
    private String type;
    private String task_id;
    private PushExtra data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public PushExtra getData() {
        return data;
    }

    public void setData(PushExtra data) {
        this.data = data;
    }

    /**
     * True when the push cannot be routed: no type or no data, an "activity" without url, or a
     * "user" or "channel" whose id is not a number.
     */
    public boolean isInValid() {
        if (TextUtils.isEmpty(type) || data == null) {
            return true;
        }
        switch (type) {
            case "activity":
                return TextUtils.isEmpty(data.url);
            case "user":
            case "channel":
                return TextUtils.isEmpty(data.id) || !TextUtils.isDigitsOnly(data.id);
            default:
                return false;
        }
    }

    /**
     * The push target: an id (anchor or channel), a url, and for channels the navigation fields.
     */
    public static class PushExtra implements Serializable {
        private String id;
        private String url;
        private String masks;
        private String name;
        private long skill_id;
        private int style;
        private String stype;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMasks() {
            return masks;
        }

        public void setMasks(String masks) {
            this.masks = masks;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSkill_id() {
            return skill_id;
        }

        public void setSkill_id(long skill_id) {
            this.skill_id = skill_id;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setStype(String stype) {
            this.stype = stype;
        }
    }
}
