/*
 * A product with a coin price and the skill it sells.
 */
package com.cyveto.coplay.bean;

import android.annotation.SuppressLint;

import com.cyveto.sports.common.bean.BaseItem;

public class ProductItem extends BaseItem {
	private int coins;
	private SkillItem skill;

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public SkillItem getSkill() {
		return skill;
	}

	public void setSkill(SkillItem skill) {
		this.skill = skill;
	}

	/**
	 * Formats with two decimals in the default locale, hence the suppression: 1999 gives "19.99",
	 * 5 gives "0.05", and some locales print a comma as the separator.
	 */
	@SuppressLint("DefaultLocale")
	public String getCoinsYuan() {
		return String.format("%1$.2f", coins * 1.0 / 100);
	}
}
