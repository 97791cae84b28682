/*
 * Adapter for the coupon list. It builds holders through ViewHolderFactory, binds each HolderItem
 * at its position, and gives every CouponHolder the screen's entry mode and selection listener, so
 * a tapped coupon is reported back to the activity.
 */
package com.cyveto.coplay.coupon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.holder.CouponHolder;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

@SuppressWarnings("rawtypes")
public final class CouponAdapter extends BaseDataAdapter {

    public interface OnCouponSelectListener {
        void onCouponSelected(CouponItem.Coupon coupon);
    }
    private ViewHolderFactory holderFactory;
    /**
     * Entry mode copied from CouponActivity: 1 for my coupons, 0 for choosing a coupon.
     */
    private int from;
    private OnCouponSelectListener listener;
    public CouponAdapter(int from,OnCouponSelectListener listener) {
        this.from = from;
        this.holderFactory = new ViewHolderFactory();
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind((HolderItem) getItem(position), position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       BaseHolder aHolder = ViewHolderFactory.createHolder(viewType,parent);
        if(aHolder instanceof CouponHolder){
            ((CouponHolder)aHolder).setModeAndListener(from,listener);
        }
        return aHolder;
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type is the HolderItem's position field. It must hold a layout id that
        // ViewHolderFactory knows, or the row becomes an empty Space.
        return ((HolderItem)getItem(position)).position;
    }
}
