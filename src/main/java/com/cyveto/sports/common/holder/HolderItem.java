/*
 * Mutable row model read by BaseHolder.bind. It carries the position, an untyped data payload that
 * the holder casts to its own type, and a From source that drives click statistics.
 */
package com.cyveto.sports.common.holder;

import com.cyveto.sports.common.bean.From;

/**
 * description: holder数据模型
 */
public final class HolderItem {

    /**
     * 位置
     */
    public int position;

    private Object data;

    private From from;

    public HolderItem(int position) {
        this.position = position;
    }

    public final From getFrom() {
        return from;
    }

    public final void setFrom(From from) {
        this.from = from;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }
}
