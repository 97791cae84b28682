/*
 * One navigation tab: its name, layout style, default flag, masks and skill id. The type inherited
 * from BaseItem tells a recommend tab from a channel tab.
 */
package com.cyveto.coplay.bean;

import android.text.TextUtils;

import com.cyveto.sports.common.bean.BaseItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NaviItem extends BaseItem implements Serializable {
	private static final String channel = "channel";
	private static final String recommend = "recommend";
	private String name;//导航名称
	private int style;//1:列表 3：平铺
	private int deftab;//1：默认
	private String masks;
	@SerializedName("skill_id")
	private long skillId;

	/**
	 * Only deftab 1 marks the default tab.
	 */
	public boolean isDefShow() {
		return deftab == 1;
	}

	public long getSkillId() {
		return skillId;
	}

	public void setSkillId(long skillId) {
		this.skillId = skillId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getDeftab() {
		return deftab;
	}

	public void setDeftab(int deftab) {
		this.deftab = deftab;
	}

	public String getMasks() {
		return masks;
	}

	public void setMasks(String masks) {
		this.masks = masks;
	}

	/**
	 * TextUtils.equals handles a null type, giving false instead of throwing.
	 */
	public boolean isRecommend() {
		return TextUtils.equals(getType(), recommend);
	}

	public boolean isChannel() {
		return TextUtils.equals(getType(), channel);
	}

	/**
	 * Style values other than 1 and 3 make both isGird and isList false.
	 */
	public boolean isGird() {
		return style == 3;
	}

	public boolean isList() {
		return style == 1;
	}
}
