package com.cyveto.sports.common.bean;

/**
 * Where a list page or cell was opened from, for statistics: the navigation id and name, and a
 * type such as "home", "channel" or "allChannel".
 */
public class From {
    private long id;
    private String name;
    private String type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
