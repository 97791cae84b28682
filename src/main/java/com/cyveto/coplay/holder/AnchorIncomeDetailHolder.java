/*
 * Binds one income record, an OrderItem, to a row showing a title, a creation time and an amount.
 * The title joins the brief's title and subtitle, the quantity and unit and, when a user name
 * exists, that name after a "一" separator. The amount is actual_coins divided by 100, passed into
 * the anchor_income string.
 */
package com.cyveto.coplay.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.StringUtils;

/**
 * 主播收入详情页
 */
public class AnchorIncomeDetailHolder extends BaseHolder {

    private TextView titleText, timeText, incomeText;
    private OrderItem orderItem;
    private Context context;
    public AnchorIncomeDetailHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        context = itemView.getContext();
        titleText = (TextView) itemView.findViewById(R.id.income_title_tv);
        timeText = (TextView) itemView.findViewById(R.id.income_time_tv);
        incomeText = (TextView) itemView.findViewById(R.id.income_tv);
    }

    @Override
    public final void bindData(Object obj) {
        if (obj == null) {
            return;
        }
        this.orderItem = (OrderItem) obj;
        if (((OrderItem) data).getBrief() != null) {
            // nullToEmpty keeps a missing title or subtitle out of the text; for example title
            // "A", no subtitle, quantity 2, unit "h" and user name "U" give "A2h一U".
            titleText.setText(StringUtils.nullToEmpty(((OrderItem) data).getBrief().getTitle())
                    + StringUtils.nullToEmpty(((OrderItem) data).getBrief().getSubTitle())
                    + ((OrderItem) data).getQuantity() + ((OrderItem) data).getUnit() + getUserNameText());
        } else {
            titleText.setText(orderItem.getQuantity() + orderItem.getUnit() + getUserNameText());
        }
        // created_tm is read as seconds and multiplied by a long 1000 to get milliseconds, so the
        // product is computed in long.
        timeText.setText(TimeUtils.formatTime(orderItem.getCreated_tm() * 1000L, "yyyy-MM-dd  HH:mm:ss"));
        incomeText.setText(context.getResources().getString(R.string.anchor_income, centsToYuan(((OrderItem) data).getActual_coins())));
    }

    private String getUserNameText() {
        // Returns an empty string when the user or the name is missing, so no separator is added
        // to the title.
        return (((OrderItem) data).getUser()==null||TextUtils.isEmpty(StringUtils.nullToEmpty(((OrderItem) data).getUser().getName()))) ? "" : "一"+((OrderItem) data).getUser().getName();
    }

    /**
     * The long is widened to double before the division, so 12345 becomes 123.45.
     */
    private static Double centsToYuan(long abs) {
        double value = 0;
        try {
            value = Double.valueOf(abs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value / 100;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
