package com.cyveto.sports.common.bean;

/**
 * Section title row data; the title is fixed when the row is built.
 */
public class BlockItem {
    private final String title;

    public BlockItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
