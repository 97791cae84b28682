/*
 * Holds the state shared by emoticon grid adapters: the item list, an inflater from the given
 * Context and a click listener, which subclasses use in their getView. A null list is treated as
 * empty.
 */
package com.cyveto.coplay.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 表情适配器基类
 */
public abstract class EmoticonAdapter<T> extends BaseAdapter {
    // 数据对象
    protected List<T> items;
    protected LayoutInflater inflater;
    // 表情项监听器
    protected OnEmoticonItemClickListener listener;

    // 构造方法
    public EmoticonAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list lets an adapter built with null show nothing instead of
        // failing.
        int count = 0;

        if (items != null) {
            count = items.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        // Returns null rather than throwing when the list is null or the position is at or past
        // its size.
        if (items != null && position < items.size()) {
            item = items.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置表情点击监听器
     *
     * @param listener 表情点击监听器
     */
    protected final void setListener(OnEmoticonItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 表情项的点击监听接口
     */
    public interface OnEmoticonItemClickListener {
        /**
         * 表情项的点击
         *
         * @param type 表情标识 eg: emoji
         * @param data 表情项数据 eg: emoji表情为Integer的emojiCodePoint
         */
        void onEmoticonItemClicked(String type, Object data);
    }

}
