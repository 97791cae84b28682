/*
 * Base RecyclerView holder that wires its item view for clicks and binds typed data. The
 * constructor calls initView, tags the root view with v_root_holder and registers the holder as
 * its click listener. bind copies position, source and data from a HolderItem; setData stores the
 * data and then calls bindData. Root clicks go to the OnHolderClickListener and, for some source
 * types, also send a statistics event.
 */
package com.cyveto.sports.common.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cyveto.sports.common.R;
import com.cyveto.sports.common.bean.From;
import com.dorvilin.statistics.StatisticsAgent;

/**
 * description:holder基类
 */
public abstract class BaseHolder<DATA> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected DATA data;

    /**
     * 位置
     */
    protected int position;

    private OnHolderClickListener listener;

    protected From from;

    public BaseHolder(View itemView) {
        super(itemView);
        // initView runs from this constructor, before the subclass's field initializers and
        // constructor body, so subclass fields are still at their defaults here.
        initView(itemView);
        itemView.setId(R.id.v_root_holder);
        itemView.setOnClickListener(this);
    }

    /**
     * 初始化子View
     *
     * @param itemView
     */
    public abstract void initView(View itemView);

    /**
     * 绑定数据
     *
     * @param data 数据
     */
    protected abstract void bindData(DATA data);

    /**
     * 通过此方法获取Holder中持有的实际数据
     *
     * @return DATA
     */
    public final DATA getData() {
        return data;
    }

    /**
     * 绑定数据集合和位置
     */
    @SuppressWarnings("unchecked")
    public final void bind(HolderItem holderItem, int position) {
        this.position = position;
        // With a null item only position changes; with null data, from is updated but bindData is
        // not called.
        if (holderItem != null) {
            DATA data = (DATA) holderItem.getData();
            from = holderItem.getFrom();
            if (data != null) {
                setData(data);
            }
        }
    }

    public final void setFrom(From from) {
        this.from = from;
    }

    public final void setListener(OnHolderClickListener listener) {
        this.listener = listener;
    }

    public final void setData(DATA data) {
        this.data = data;
        bindData(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_root_holder) {
            if (listener != null) {
                listener.onHolderClick(this);
            }
            //埋点
            if (from != null) {
                String eventName = "";
                String type = from.getType();
                // "home" and "channel" both map to channel_click, "allChannel" maps to
                // morechannel_click; any other type leaves eventName empty and no event is sent.
                if (TextUtils.equals(type, "home") || TextUtils.equals(type, "channel")) {
                    eventName = "channel_click";//首页频道点击
                } else if (TextUtils.equals(type, "allChannel")) {
                    eventName = "morechannel_click";//频道页频道点击
                }
                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsAgent.onEventWithParam(itemView.getContext(), eventName, String.valueOf(from.getId()));
                }
            }
        }
    }
}
