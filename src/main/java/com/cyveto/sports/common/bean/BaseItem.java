package com.cyveto.sports.common.bean;

import java.io.Serializable;

/**
 * Common part of server items: the numeric id, the kind in type and the paging key. Lists pass
 * the key of their last item as "after" to load the next page.
 */
public class BaseItem implements Serializable {
    private long id;
    private String type;
    private String key;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }
}
