/*
 * Describes one playable stream of a match: source, titles, play codes and URL, a list of
 * DefinitionDisplay groups for its definitions, a VR flag with VR settings, a codec and a
 * strategy. getFinalUrl chooses which play code to hand on. isVR and isH264 turn the raw flag and
 * codec string into booleans.
 */
package com.cyveto.coplay.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchMoreStream implements Serializable {
	private String title;
	private String type;
	private String site;
	private String origin;
	private long stream_tm;
	private String play_url;
	private String play_code;
	private String play_code2;
	/**
	 * Each element groups the codec variants of one definition level.
	 */
	private ArrayList<DefinitionDisplay> rates;
	private Replay replay;
	private int brandwm;
	private int isvr;    //0: 非vr  1：vr
	private long id;
	private VRArgs vrargs;
	private String codec; //h10001：h264  h10002：h265
	private String strategy;

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public Replay getReplay() {
		return replay;
	}

	public void setReplay(Replay replay) {
		this.replay = replay;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns this for chaining.
	 */
	public MatchMoreStream setTitle(String title) {
		this.title = title;
		return this;
	}

	public int getBrandwm() {
		return brandwm;
	}

	public void setBrandwm(int brandwm) {
		this.brandwm = brandwm;
	}

	public ArrayList<DefinitionDisplay> getRates() {
		return rates;
	}

	public void setRates(ArrayList<DefinitionDisplay> rates) {
		this.rates = rates;
	}

	public VRArgs getVrargs() {
		return vrargs;
	}

	public void setVrargs(VRArgs vrargs) {
		this.vrargs = vrargs;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public long getStream_tm() {
		return stream_tm;
	}

	public void setStream_tm(long stream_tm) {
		this.stream_tm = stream_tm;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	/**
	 * Only 1 counts as VR; 0 and any other value give false.
	 */
	public boolean isVR() {
		return isvr == 1;
	}

	public String getPlay_code() {
		return play_code;
	}

	public void setPlay_code(String play_code) {
		this.play_code = play_code;
	}

	public String getPlay_code2() {
		return play_code2;
	}

	public void setPlay_code2(String play_code2) {
		this.play_code2 = play_code2;
	}

	public int getIsvr() {
		return isvr;
	}

	public void setIsvr(int isvr) {
		this.isvr = isvr;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	/**
	 * Precedence is play_code2, then play_code, then null. An empty string counts as absent, so
	 * play_code2 "" with play_code "x" yields "x". play_url is never consulted.
	 */
	public String getFinalUrl() {
		return !TextUtils.isEmpty(play_code2) ? play_code2 : (!TextUtils.isEmpty(play_code) ? play_code : null);
	}

	/**
	 * A null or any other codec string gives false, so an absent codec is not read as H264.
	 */
	public boolean isH264() {
		return "h10001".equals(codec);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
