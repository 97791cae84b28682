package com.cyveto.sports.common.holder;

/**
 * description:holder点击事件监听器，将事件传递给调用者
 */
public interface OnHolderClickListener {

    /**
     * Holder点击事件
     *
     * @param holder
     */
    void onHolderClick(BaseHolder holder);
}
