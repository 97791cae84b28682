/*
 * Binds a coupon row in one of two modes set through setModeAndListener. Mode 0 shows a select
 * area that marks the coupon selected and reports it to the listener. Mode 1 shows a use button
 * that logs a statistics event and then opens order placement or login. The row shows the coupon's
 * name, value, expiry date and type, and bindData reads mode, so setModeAndListener must be called
 * before binding.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.coupon.adapter.CouponAdapter;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.holder.BaseHolder;
import com.dorvilin.statistics.StatisticsAgent;

public class CouponHolder extends BaseHolder {
    private RelativeLayout couponView, selectLayout;
    private TextView moneyText, nameText, expirationText, typeText, useText;
    private ImageView selectIcon;
    private Context context;
    private CouponItem.Coupon coupon;
    private int mode;//0:选择优惠券，1:查看优惠券
    private CouponAdapter.OnCouponSelectListener selectListener;
    /**
     * Read once in initView, before any bind changes the margin, so it keeps the layout's value
     * even after a recycled row has had its margin zeroed.
     */
    private int defaultTopMargin;

    public CouponHolder(View itemView) {
        super(itemView);
    }

    public final void setModeAndListener(int mode, CouponAdapter.OnCouponSelectListener listener) {
        this.mode = mode;
        this.selectListener = listener;
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        couponView = (RelativeLayout) itemView.findViewById(R.id.item_coupon_view);
        defaultTopMargin = ((RecyclerView.LayoutParams) couponView.getLayoutParams()).topMargin;
        moneyText = (TextView) itemView.findViewById(R.id.coupon_money_tv);
        FontUtils.applyDinFont(moneyText);
        nameText = (TextView) itemView.findViewById(R.id.coupon_name_tv);
        expirationText = (TextView) itemView.findViewById(R.id.expiration_time_tv);
        typeText = (TextView) itemView.findViewById(R.id.coupon_type_tv);
        selectIcon = (ImageView) itemView.findViewById(R.id.coupon_select_iv);
        selectLayout = (RelativeLayout) itemView.findViewById(R.id.coupon_select_layout);
        useText = (TextView) itemView.findViewById(R.id.coupon_use_tv);
        // Both touch targets use this holder as their listener, and onClick tells them apart by
        // view id.
        selectLayout.setOnClickListener(this);
        useText.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object obj) {
        if (obj == null) {
            return;
        }
        coupon = (CouponItem.Coupon) obj;
        // A mode other than 0 or 1 leaves the visibility of both views as the layout or the
        // previous bind set it.
        if (mode == 1) {
            useText.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
        } else if (mode == 0) {
            useText.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);
        }
        // The top margin is zeroed only for coupons flagged to show the use type; other coupons
        // get the layout's margin back. The cast requires the item to sit in a RecyclerView.
        ((RecyclerView.LayoutParams) couponView.getLayoutParams()).topMargin =
                coupon.isShowUseType() ? 0 : defaultTopMargin;
        nameText.setText(coupon.getName());
        // Coins are divided by 100 for display, so 500 coins show as 5.0 through the balance_show
        // string.
        double money = (Double.valueOf(coupon.getCoins()) / 100);
        moneyText.setText(context.getString(R.string.balance_show, money));
        //有效期
        String expiretime = TimeUtils.formatTime(coupon.getExpiredTm() * 1000L, "yyyy-MM-dd");
        expirationText.setText(expiretime + "到期");
        typeText.setText(coupon.getBrief());
        selectIcon.setSelected(coupon.isSelect());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_select_layout:
                if (selectListener != null && coupon != null)
                    selectListener.onCouponSelected(coupon);
                // Only this coupon's flag and icon are set here; nothing in this holder clears a
                // coupon that was selected before.
                coupon.setSelect(true);
                selectIcon.setSelected(true);
                break;

            case R.id.coupon_use_tv:
                StatisticsAgent.onEventWithParam(context,"immuse_click",String.valueOf(coupon.getId()));
                // A logged-in user goes straight to order placement; anyone else is sent to login.
                if (LoginHelper.isLoggedIn()) {
                    PlaceOrderActivity.start(context,null);
                } else {
                    LoginActivity.start(context);
                }
                break;
        }
    }
}
