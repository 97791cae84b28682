/*
 * Binds one price card: the amount, the unit suffix, and the icon and name of the skill's first
 * option. initView looks up the views and applies the DIN font to the unit label once. bindData
 * fills the card from the product and its optional skill.
 */
package com.cyveto.coplay.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.coplay.bean.SkillItem;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.holder.BaseHolder;

import java.util.List;

public final class ProductHolder extends BaseHolder<ProductItem> {

	private ImageView icon;
	private TextView descView;
	private TextView unitView;
	private TextView moneyView;
	private TextView suffixView;

	public ProductHolder(View view) {
		super(view);
	}

	@Override
	public final void initView(View parent) {
		icon = (ImageView) parent.findViewById(R.id.iv_wangzhe);
		descView = (TextView) parent.findViewById(R.id.tv_desc);
		unitView = (TextView) parent.findViewById(R.id.tv_unit);
		moneyView = (TextView) parent.findViewById(R.id.tv_money);
		suffixView = (TextView) parent.findViewById(R.id.tv_suffix);
		
		TextView unit = (TextView) parent.findViewById(R.id.tv_unit);
		// The unit label's text never changes on bind, so the font only needs applying once at
		// setup.
		FontUtils.applyDinFont(unit);
	}


	@Override
	public final void bindData(ProductItem data) {
	        SkillItem skill = data.getSkill();
		moneyView.setText(data.getCoinsYuan());
		// The font is applied again on every bind, right after the amount text is set.
		FontUtils.applyDinFont(moneyView);
                // With no skill, the suffix, icon and description are left untouched, so a reused
                // card keeps its previous values for them.
                if (skill != null) {
		        // For example, a unit of "hour" shows " /hour" after the amount.
		        suffixView.setText(" /"+skill.getUnit());
			List<SkillItem.Option> options = skill.getOptions();
			// Only the first option supplies the icon and the name; any others are ignored.
			if (options != null && options.size() > 0) {
			        SkillItem.Option opt = options.get(0);
				ImageLoader.displayImage(icon, opt.getIcon(), R.drawable.shape_circle_bg);
				descView.setText(opt.getName());
			}
		}
	}

}
