/*
 * Binds a user entry into a home tile with a cover image, name, the skill picked for display along
 * with its price, unit and a coloured name tag, and an order count. The constructor registers the
 * holder as the item view's click listener, and a click opens the detail screen for the bound user
 * id. When there is no skill to show, the price, count, tag and unit views are all hidden
 * together.
 */
package com.cyveto.coplay.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.util.ViewUtils;
import com.cyveto.sports.common.util.LogUtils;

public class HomeDisplayHolder extends BaseHolder {

    private ImageView     avatarView;
    private TextView      nameView;
    private TextView      tagView;
    private TextView      countView;
    private TextView      priceView;
    private TextView      unitView;

    public HomeDisplayHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void initView(View parent) {
        avatarView = (ImageView) parent.findViewById(R.id.iv_image);
        tagView = (TextView) parent.findViewById(R.id.tv_tag);
        nameView = (TextView) parent.findViewById(R.id.tv_name);
        countView = (TextView) parent.findViewById(R.id.tv_count);
        priceView = (TextView) parent.findViewById(R.id.tv_price);
        unitView = (TextView) parent.findViewById(R.id.tv_unit);

        // Only the unit gets the font here; the price view gets it on each bind that shows a
        // skill.
        FontUtils.applyDinFont(unitView);
    }

    @Override
    public final void bindData(Object data) {
        ExUserItem item = (ExUserItem) data;
        ImageLoader.displayImage(avatarView, item.getVideoImageUrl(), R.drawable.shape_round_rect_bg);
        nameView.setText(item.getName());

        // A null skill switches all four skill-related views off as a group, and a non-null one
        // switches them all on.
        SkillPriceItem skillPriceItem = item.getNeedShowSkill();

        if (skillPriceItem == null) {
            priceView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            priceView.setText(skillPriceItem.getCoinsYuan());
            FontUtils.applyDinFont(priceView);

            tagView.setText(skillPriceItem.getName());

            // bgcolor arrives without a leading hash, so one is added: "3174ce" becomes "#3174ce".
            // A null or empty value keeps the default colour.
            String tagColor = skillPriceItem.getBgcolor();
            int color = Color.parseColor("#3174ce");
            try {
                if (!TextUtils.isEmpty(tagColor)) {
                    color = Color.parseColor("#" + tagColor);
                }
            } catch (Exception e) {
                LogUtils.logException("ValueTAG.exception", e);
            }
            ViewUtils.setTextColor(tagView, color);
        }

        ExInfo exInfo = item.getExInfo();
        if (exInfo != null) {
            // The count comes from a format string filled with the order number, and it is written
            // only when extra info is present.
            countView.setText(countView.getContext().getString(R.string.order_num, exInfo.getOrder()));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (data != null) {
            ExUserItem item = (ExUserItem) data;
            AnchorDetailActivity.start(v.getContext(), item.getId());
        }
    }
}
