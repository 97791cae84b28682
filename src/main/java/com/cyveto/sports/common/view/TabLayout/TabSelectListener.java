package com.cyveto.sports.common.view.TabLayout;

/**
 * 标签点击监听
 */
public interface TabSelectListener {

    /**
     * Called when a tab is tapped, also when it is already the current one.
     */
    void onTabSelect(int position);
}
