/*
 * Shows one priced skill from a SkillPriceItem: icon, name, the getCoinsYuan price in the DIN
 * font, an order-count line built from R.string.receive_order_num, and a "/unit" suffix. No click
 * views are registered here. Any click that reaches onClick goes first to super.onClick and is
 * then reported as "skill_click" with the item's id as text.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.dorvilin.statistics.StatisticsAgent;

public class PersonPriceHolder extends BaseHolder {
    private ImageView iconView;
    private TextView nameView;
    private TextView orderNumView;
    private TextView suffixView;
    private TextView moneyView;

    public PersonPriceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        orderNumView = (TextView) itemView.findViewById(R.id.tv_order_num);
        suffixView = (TextView) itemView.findViewById(R.id.tv_suffix);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        TextView unitView = (TextView) itemView.findViewById(R.id.tv_unit);
        // The unit view is never rebound, so its font is applied once here, while the money view's
        // font is reapplied on every bind.
        FontUtils.applyDinFont(unitView);
    }

    @Override
    public final void bindData(Object data) {
        SkillPriceItem item = (SkillPriceItem) data;
        ImageLoader.displayImage(iconView, item.getIcon(), R.drawable.shape_circle_bg);
        nameView.setText(item.getName());
        moneyView.setText(item.getCoinsYuan());
        FontUtils.applyDinFont(moneyView);
        orderNumView.setText(orderNumView.getContext().getString(R.string.receive_order_num, item.getOrder()));
        // For example, unit "hour" is shown as "/hour".
        suffixView.setText("/" + item.getUnit());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        StatisticsAgent.onEventWithParam(v.getContext(), "skill_click", String.valueOf(((SkillPriceItem) data).getId()));
    }
}
