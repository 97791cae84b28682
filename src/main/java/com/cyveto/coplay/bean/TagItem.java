/*
 * A tag with an id, a name and a display kind. The is* checks compare display against the DisPlay
 * constants, and the setters return this so a tag can be built in one chained expression.
 */
package com.cyveto.coplay.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TagItem implements Serializable {
	private long id;
	private String name;
	private String display;

	/**
	 * TextUtils.equals tolerates null, so a missing display makes every check false; since the
	 * four constants differ, at most one check is true.
	 */
	public boolean isPlatF() {
		return TextUtils.equals(display, DisPlay.platf);
	}

	public boolean isSkill() {
		return TextUtils.equals(display, DisPlay.skill);
	}

	public boolean isBasic() {
		return TextUtils.equals(display, DisPlay.basic);
	}

	public boolean isSpecial() {
		return TextUtils.equals(display, DisPlay.special);
	}

	public String getDisplay() {
		return display;
	}

	public TagItem setDisplay(String display) {
		this.display = display;
		return this;
	}

	public long getId() {
		return id;
	}

	public TagItem setId(long id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public TagItem setName(String name) {
		this.name = name;
		return this;
	}

	public interface DisPlay {
		String platf = "platf";
		String skill = "skill";
		String basic = "basic";
		String special = "special";
	}

	@Override
	public String toString() {
		return "TagItem{" +
				"id=" + id +
				", name='" + name + '\'' +
				", display='" + display + '\'' +
				'}';
	}
}
