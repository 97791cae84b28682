/*
 * Data holder wrapping a list of ExUserItem contents, with a plain getter and setter.
 */
package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.ExUserItem;

import java.util.List;

public class ChannelContentUrlItem {

	private List<ExUserItem> contents;

	public List<ExUserItem> getContents() {
		return contents;
	}

	public void setContents(List<ExUserItem> contents) {
		this.contents = contents;
	}
}
