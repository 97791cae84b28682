/*
 * Holds one comment on a user: who wrote it, its text and reply, a star rating, text segments, the
 * skill and order it refers to, and an Extra block with a win count. The JSON key order_info is
 * mapped onto orderInfo by annotation.
 */
package com.cyveto.coplay.bean;

import com.cyveto.sports.common.bean.BaseItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentItem extends BaseItem {
	private UserItem commenter;
	private String replay;
	private String content;
	private List<ExInfo.CommentSegment> segments;
	private int star;
	@SerializedName("order_info")
	private String orderInfo;
	private SkillItem skill;
	private Extra extra;

	public SkillItem getSkill() {
		return skill;
	}

	public void setSkill(SkillItem skill) {
		this.skill = skill;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public List<ExInfo.CommentSegment> getSegments() {
		return segments;
	}

	public void setSegments(List<ExInfo.CommentSegment> segments) {
		this.segments = segments;
	}

	/**
	 * Null-safe shortcut for views: with no skill attached it returns an empty string instead of
	 * throwing, otherwise whatever the skill's name is.
	 */
	public String getSkillName() {
		return skill == null ? "" : skill.getName();
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public UserItem getCommenter() {
		return commenter;
	}

	public void setCommenter(UserItem commenter) {
		this.commenter = commenter;
	}

	public String getReplay() {
		return replay;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	/**
	 * Inner, non-static class whose only field, wins, is read directly rather than through
	 * accessors.
	 */
	public class Extra {
		public int wins;
	}
}
