/*
 * Extends UserItem with extra profile data: an ExInfo block read from ex_info, an attached product
 * and a chosen skill id. getNeedShowSkill picks which priced skill to display by looking up
 * showSkillId in the ExInfo skill list. When that finds nothing it falls back to getMajorSkill,
 * which looks up the major skill id in the same list.
 */
package com.cyveto.coplay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class ExUserItem extends UserItem {
	private long showSkillId;
	@SerializedName("ex_info")
	private ExInfo exInfo;
	private AttchItem attach;

	public long getShowSkillId() {
		return showSkillId;
	}

	public void setShowSkillId(long showSkillId) {
		this.showSkillId = showSkillId;
	}

	/**
	 * Returns 0 when there is no ExInfo.
	 */
	public long getOrderCount() {
		return null == exInfo ? 0 : exInfo.getOrder();
	}

	public String getVideoImageUrl() {
		String url = "";
		if (null != exInfo) {
			VideoItem video = exInfo.getBriefVideo();
			if (null != video) {
				url = video.getImage();
			}
		}
		return url;
	}

	/**
	 * A showSkillId of 0 means none was chosen. If no skill carries the chosen id, or the list is
	 * null, the major skill is used, and the result is null when that is missing too.
	 */
	public SkillPriceItem getNeedShowSkill() {
		SkillPriceItem result = null;
		if (showSkillId == 0) {
			result = getMajorSkill();
		} else {
			if (null != exInfo) {
				List<SkillPriceItem> skills = exInfo.getSkills();
				if (null != skills) {
					// Null entries are skipped and the first skill with a matching id wins, so
					// duplicate ids resolve to the earlier one.
					for (SkillPriceItem skill : skills) {
						if (null != skill && skill.getId() == showSkillId) {
							result = skill;
							break;
						}
					}
				}
			}

			if (result == null) {
				result = getMajorSkill();
			}
		}
		return result;
	}

	public SkillPriceItem getMajorSkill() {
		SkillPriceItem result = null;
		if (null != exInfo) {
			List<SkillPriceItem> skills = exInfo.getSkills();
			long skillId = exInfo.getMajorSkillId();
			if (null != skills) {
				for (SkillPriceItem skill : skills) {
					if (null != skill && skill.getId() == skillId) {
						result = skill;
						break;
					}
				}
			}
		}
		return result;
	}

	public ExInfo getExInfo() {
		return exInfo;
	}

	public void setExInfo(ExInfo exInfo) {
		this.exInfo = exInfo;
	}

	public AttchItem getAttach() {
		return attach;
	}

	public void setAttach(AttchItem attach) {
		this.attach = attach;
	}

	public class AttchItem {
		private ProductItem product;

		public ProductItem getProduct() {
			return product;
		}

		public void setProduct(ProductItem product) {
			this.product = product;
		}
	}
}
