/*
 * VR playback settings: a buffering range given by start and end, both -1 until set, and a render
 * mode string.
 */
package com.cyveto.coplay.bean;

import java.io.Serializable;

public class VRArgs implements Serializable {
	/**
	 * -1 stays when nothing sets the value, so an unset bound can be told apart from 0.
	 */
	private int delayedRangeStart = -1; //缓冲区间起始值
	private int delayedRangeEnd = -1;  //缓冲区间结束值
	private String render_mode;

	public int getDelayedRangeStart() {
		return delayedRangeStart;
	}

	public void setDelayedRangeStart(int delayedRangeStart) {
		this.delayedRangeStart = delayedRangeStart;
	}

	public int getDelayedRangeEnd() {
		return delayedRangeEnd;
	}

	public void setDelayedRangeEnd(int delayedRangeEnd) {
		this.delayedRangeEnd = delayedRangeEnd;
	}

	public String getRender_mode() {
		return render_mode;
	}

	public void setRender_mode(String render_mode) {
		this.render_mode = render_mode;
	}
}
