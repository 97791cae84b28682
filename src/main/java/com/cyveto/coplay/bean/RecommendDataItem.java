/*
 * Payload of a recommendation page: channel entries, ExUserItem contents and slides. Each list is
 * kept as received, and any list never set stays null.
 */
package com.cyveto.coplay.bean;

import java.util.List;

public class RecommendDataItem {
	private List<ChannelItem> channels;
	private List<ExUserItem> contents;
	private List<SlideItem> slide;

	public List<SlideItem> getSlide() {
		return slide;
	}

	public void setSlide(List<SlideItem> slide) {
		this.slide = slide;
	}

	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void setChannels(List<ChannelItem> channels) {
		this.channels = channels;
	}

	public List<ExUserItem> getContents() {
		return contents;
	}

	public void setContents(List<ExUserItem> contents) {
		this.contents = contents;
	}
}
