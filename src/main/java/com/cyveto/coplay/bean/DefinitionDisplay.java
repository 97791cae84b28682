/*
 * Groups the H264 and H265 variants of one definition level of a stream. addDefinitionRate sorts
 * each incoming DefinitionRate into one of two slots, by codec or, without a codec, by quality.
 * getQuality then prefers the H265 slot over H264 and records its pick as currentRate, which
 * getCurrentRate and getResolution read. getResolution therefore returns null until getQuality or
 * getCurrentRate has run.
 */
package com.cyveto.coplay.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DefinitionDisplay implements Serializable{
	private static final String H264 = "h10001";
	private static final String H265 = "h10002";
	private DefinitionRate currentRate;
	private DefinitionRate h264Rate;
	private DefinitionRate h265Rate;
	private String title;

	public DefinitionRate getH264() {
		return h264Rate;
	}

	public DefinitionRate getH265() {
		return h265Rate;
	}

	DefinitionRate getH264Rate() {
		return h264Rate;
	}

	void setH264Rate(DefinitionRate h264Rate) {
		this.h264Rate = h264Rate;
	}

	DefinitionRate getH265Rate() {
		return h265Rate;
	}

	void setH265Rate(DefinitionRate h265Rate) {
		this.h265Rate = h265Rate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * rate must not be null. The title is overwritten on every call, even when the rate fits
	 * neither slot, and a later rate with the same codec replaces the earlier one.
	 */
	public void addDefinitionRate(DefinitionRate rate) {
		title = rate.getTitle();
		if (!TextUtils.isEmpty(rate.getCodec())) {
			if (H264.equals(rate.getCodec())) {
				h264Rate = rate;
			} else if (H265.equals(rate.getCodec())) {
				h265Rate = rate;
			}
		} else {
			// without a codec, a quality ending in 0 is H264 and one ending in 1 is H265
			final int k = rate.getQuality();
			// Worked: 20 gives 20/10*10 = 20, so H264; 21 gives 2*10+1 = 21, so H265; 25 matches
			// neither test and is dropped.
			if (k == k / 10 * 10) {
				h264Rate = rate;
			} else if (k == k / 10 * 10 + 1) {
				h265Rate = rate;
			}
		}
	}

	public boolean isEqualseQuality(int q) {
		return (null != h264Rate && h264Rate.getQuality() == q) || (null != h265Rate && h265Rate.getQuality() == q);
	}

	/**
	 * Returns -1 when both slots are empty, and currentRate is then left as it was.
	 */
	public int getQuality() {
		int quality = -1;
		if (null != h265Rate) {
			currentRate = h265Rate;
			quality = h265Rate.getQuality();
		} else if (null != h264Rate) {
			currentRate = h264Rate;
			quality = h264Rate.getQuality();
		}
		return quality;
	}

	@Override
	public String toString() {
		String value;
		if (null != h264Rate && null != h265Rate) {
			value = "{" + h264Rate + "," + h265Rate + "}";
		} else if (null != h264Rate) {
			value = h264Rate.toString();
		} else if (null != h265Rate) {
			value = h265Rate.toString();
		} else {
			value = "[]";
		}

		return value;
	}

	public DefinitionRate getCurrentRate() {
		if (null == currentRate) getQuality();
		return currentRate;
	}

	public String getResolution() {
		return null == currentRate ? null : String.valueOf(currentRate.getResolution());
	}
}
