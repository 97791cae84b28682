/*
 * Describes one playable definition level: title, numeric quality, plus flag, resolution and codec
 * code. isValid rejects H265 entries on devices too old to decode them.
 */
package com.cyveto.coplay.bean;

import android.os.Build;

import java.io.Serializable;

public class DefinitionRate implements Serializable{
	private static final String H265 = "h10002";
	private boolean plus;
	private String title;
	private int quality;
	private int isvip;
	private String resolution;
	private String codec;

	/**
	 * H265 is treated as supported from API 21 (Lollipop) upward; older devices get false.
	 */
	public static boolean isSupportH265() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}


	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public boolean isPlus() {
		return plus;
	}

	public void setPlus(boolean plus) {
		this.plus = plus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsvip(int isvip) {
		this.isvip = isvip;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * Codec and resolution are left out of this text.
	 */
	@Override
	public String toString() {
		return "{" +
				"title='" + title + ',' +
				" quality=" + quality +
				", plus = " + plus +
				'}';
	}

	/**
	 * Only an H265 codec on an unsupported device is invalid; a null or any other codec is always
	 * valid.
	 */
	public boolean isValid() {
		if (H265.equals(getCodec()) && !isSupportH265()) {
			return false;
		}
		return true;
	}
}
